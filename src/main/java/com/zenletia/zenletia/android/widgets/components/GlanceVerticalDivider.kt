/*
 * Draws a plain vertical bar in the given colour, 1dp wide by default, as an empty Box.
 */
package com.zenletia.zenletia.android.widgets.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider

@Composable
fun GlanceVerticalDivider(
    width: Dp = 1.dp,
    height: Dp? = null,
    color: ColorProvider
) {
    // A null height makes the bar stretch to the parent's full height.
    Box(
        modifier = GlanceModifier.width(width)
            .then(
                if (height != null) GlanceModifier.height(height)
                else GlanceModifier.fillMaxHeight()
            )
            .background(color)
    ) {}
}
