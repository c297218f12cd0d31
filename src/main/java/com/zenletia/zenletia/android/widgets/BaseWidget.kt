package com.zenletia.zenletia.android.widgets

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Признак того, что виджет отрисовывается на тёмном фоне.
 */
val LocalWidgetIsDarkBackground: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
