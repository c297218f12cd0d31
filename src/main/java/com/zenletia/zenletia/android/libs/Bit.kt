package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 4 dp dimension.
 */
data object Bit : Dimen(modifier = Dp(4f))
