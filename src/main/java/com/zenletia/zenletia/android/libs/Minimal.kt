package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 1 dp dimension, the width of thin borders.
 */
data object Minimal : Dimen(modifier = Dp(1f))
