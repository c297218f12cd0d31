package com.zenletia.zenletia.android.charts

import Attributes.Weather.IconPoint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.helpers.ClimaiconGeometry

/**
 * The chart weather icon. When [geometry] is given, a rounded knockout patch in [color] is drawn
 * first, so it sits behind the icon ink; its bounds and corner radius are fractions of the
 * icon's size taken from [geometry].
 */
@Composable
internal fun ChartWeatherIcon(
    icon: IconPoint,
    geometry: ClimaiconGeometry?,
    color: Color,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (geometry != null) {
            // Sized to match the icon without adding to the Box's measured size.
            Canvas(modifier = Modifier.matchParentSize()) {
                val k = geometry.knockoutBounds
                val topLeft = Offset(x = size.width * k.left, y = size.height * k.top)
                // Fractions of canvas size: on a 100 px icon, left 0.2 and right 0.8 give x 20 and
                // width 60.
                val rectSize = Size(
                    width = size.width * (k.right - k.left),
                    height = size.height * (k.bottom - k.top)
                )
                // One radius, scaled from width alone, is used for both corner axes.
                drawRoundRect(
                    color = color,
                    topLeft = topLeft,
                    size = rectSize,
                    cornerRadius = CornerRadius(size.width * geometry.knockoutCornerRadiusFraction)
                )
            }
        }
        // Declared after the Canvas so the icon ink draws over the knockout patch.
        IconView(icon, Modifier.matchParentSize())
    }
}
