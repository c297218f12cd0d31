package com.zenletia.zenletia.android.charts

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.roundToInt

/**
 * Implementing [PopupPositionProvider] to place the popup at the fixed
 * [offset], ignoring the anchor bounds and sizes
 */
class CustomTooltipPositionProvider(private val offset: Offset) :
    PopupPositionProvider {
    /**
     * Offset floats round to the nearest pixel. For example, (10.5, 3.4) becomes (11, 3). Anchor,
     * window and content sizes never move the popup.
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // Place the popup at the given coordinates
        return IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
    }
}
