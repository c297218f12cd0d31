/*
 * Computes a vertical correction for an icon on a chart point from the slope between the point's
 * two neighbours. The slope's sign picks the anchor offset that scales it, and the result is
 * clamped.
 */
package com.zenletia.zenletia.android.libs.helpers

import androidx.compose.ui.geometry.Offset
import kotlin.math.abs

internal fun chartIconSlopeCorrectionY(
    points: List<Offset>,
    pointIndex: Int,
    horizontalAnchorOffsetPx: Float,
    risingValueAnchorOffsetPx: Float = horizontalAnchorOffsetPx,
    fallingValueAnchorOffsetPx: Float = horizontalAnchorOffsetPx,
    maxCorrectionPx: Float,
): Float {
    // The first and last points lack a neighbour on one side, so they get no correction.
    val previousPoint = points.getOrNull(pointIndex - 1) ?: return 0f
    val nextPoint = points.getOrNull(pointIndex + 1) ?: return 0f
    val deltaX = nextPoint.x - previousPoint.x
    if (abs(deltaX) < 0.001f) return 0f
    val verticalSlope = (nextPoint.y - previousPoint.y) / deltaX
    val anchorOffsetPx =
        when {
            verticalSlope < 0f -> risingValueAnchorOffsetPx
            verticalSlope > 0f -> fallingValueAnchorOffsetPx
            else -> horizontalAnchorOffsetPx
        }
    // Example: neighbours (0,100) and (20,80) give slope -1. A rising offset of 6 yields -6, which
    // is clamped to -4 when maxCorrectionPx is 4.
    return (verticalSlope * anchorOffsetPx).coerceIn(-maxCorrectionPx, maxCorrectionPx)
}
