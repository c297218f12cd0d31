/*
 * Draws a full-width solid horizontal rule with the given color and a default height of 1dp. The
 * caller's modifier comes first, so fillMaxWidth, height and background are appended after
 * anything it already holds.
 */
package com.zenletia.zenletia.android.widgets.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.unit.ColorProvider

@Composable
fun GlanceHorizontalDivider(
    modifier: GlanceModifier = GlanceModifier,
    height: Dp = 1.dp,
    color: ColorProvider
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(color)
    ) {}
}
