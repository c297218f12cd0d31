/*
 * Describes one bento tile: fractional row span, whole column span, colors, title and optional
 * icon and subhead.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class BentoSingle(
    val rowSpan: Double,
    val colSpan: Int,
    val color: Color,
    val accent: Color? = null,
    val title: String,
    val icon: ImageVector? = null,
    val subhead: String? = null
) : BentoItem
