package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 8 dp dimension.
 */
data object Some : Dimen(modifier = Dp(8f))
