/*
 * Shared Dimen instance whose modifier is 32 dp.
 */
package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

data object Excess : Dimen(modifier = Dp(32f))
