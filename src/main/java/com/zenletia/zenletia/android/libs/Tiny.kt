package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 2 dp dimension.
 */
data object Tiny : Dimen(modifier = Dp(2f))
