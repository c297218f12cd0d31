package com.zenletia.zenletia.android.libs

import androidx.compose.ui.unit.Dp

/**
 * A named spacing step of the app's scale. Each step is a data object holding its size, read
 * through dp.
 */
abstract class Dimen(modifier: Dp) {
    val dp: Dp = modifier
}
