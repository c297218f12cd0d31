/*
 * Holds four fixed Glance text styles as singleton values, each pairing a size with a weight; only
 * the two headline styles also set italic and the sans-serif family.
 */
package com.zenletia.zenletia.android.widgets

import androidx.compose.ui.unit.sp
import androidx.glance.text.FontFamily
import androidx.glance.text.FontStyle
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle

/**
 * Стили текста для Glance-виджетов
 */
object MaterialGlanceTheme {
    val headlineLarge = TextStyle(
        fontSize = 32.sp,
        fontWeight = FontWeight.Bold,
        fontStyle = FontStyle.Italic,
        fontFamily = FontFamily.SansSerif
    )

    val headlineMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontStyle = FontStyle.Italic,
        fontFamily = FontFamily.SansSerif
    )

    /**
     * Body and caption leave style and family unset, so Glance's defaults apply to them.
     */
    val body = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )

    val caption = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal
    )
}
