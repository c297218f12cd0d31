package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 20 dp dimension.
 */
data object Much : Dimen(modifier = Dp(20f))
