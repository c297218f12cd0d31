package com.zenletia.zenletia.android.libs

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The mask over content the tier does not unlock: the top stays readable and it fades out toward
 * the bottom, where the paywall prompt sits.
 */
val Brush.Companion.paywallFade: Brush
    get() = verticalGradient(
        0f to Color.Black,
        0.35f to Color.Black.copy(alpha = 0.6f),
        1f to Color.Transparent
    )
