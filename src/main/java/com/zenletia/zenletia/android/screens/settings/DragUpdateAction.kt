/*
 * Updates the drag on each pointer move. Vertical movement is added to the total offset, which is
 * turned into a target row index.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.collections.lastIndex
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal class DragUpdateAction(
    private val itemHeightPx: Float,
    private val renderedGroupOrder: List<EndpointGroup>,
    private val dragOffset: MutableFloatState,
    private val dragFromIndex: MutableState<Int?>,
    private val dragTargetIndex: MutableState<Int?>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // The change is consumed so that other handlers, such as a scrolling parent, do not also
        // act on the movement.
        change.consume()
        dragOffset.floatValue = dragOffset.floatValue + offset.y
        val fromIndex = dragFromIndex.value ?: return
        // The offset is rounded to whole rows. For example, with itemHeightPx 100 and an offset of
        // 160, this gives 2 steps, so fromIndex 1 becomes target 3. The target is then clamped to
        // the list's bounds.
        val movedSteps = (dragOffset.floatValue / itemHeightPx).roundToInt()
        dragTargetIndex.value = (fromIndex + movedSteps).coerceIn(0, renderedGroupOrder.lastIndex)
    }
}
