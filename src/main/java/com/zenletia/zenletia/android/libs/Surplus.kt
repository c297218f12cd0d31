package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 24 dp dimension.
 */
data object Surplus : Dimen(modifier = Dp(24f))
