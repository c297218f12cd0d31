package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 12 dp dimension.
 */
data object More : Dimen(modifier = Dp(12f))
