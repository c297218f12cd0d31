/*
 * Holds one cloud body's knockout rectangle, corner radius and anchor point.
 */
package com.zenletia.zenletia.android.libs.helpers

import androidx.compose.ui.geometry.Rect

internal data class ClimaiconGeometry(
    val knockoutBounds: Rect,
    val knockoutCornerRadiusFraction: Float =
        (knockoutBounds.bottom - knockoutBounds.top) * 0.5f,
    val anchorYFraction: Float,
) {
    val anchorXFraction: Float
        get() = knockoutBounds.center.x
}
