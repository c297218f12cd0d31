package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A single shared 6 dp dimension.
 */
data object Several : Dimen(modifier = Dp(6f))
