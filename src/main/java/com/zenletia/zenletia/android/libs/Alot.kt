package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 16 dp dimension.
 */
data object Alot : Dimen(modifier = Dp(16f))
