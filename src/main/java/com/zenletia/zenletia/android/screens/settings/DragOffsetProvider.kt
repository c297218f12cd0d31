/*
 * Gives the row's draw offset: the dragged row follows the finger vertically, rounded to whole
 * pixels, and other rows use the supplied displayedOffset.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class DragOffsetProvider(
    private val isDragged: Boolean,
    private val activeDragOffset: Float,
    private val displayedOffset: IntOffset,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        return if (isDragged) IntOffset(0, activeDragOffset.roundToInt()) else displayedOffset
    }
}
