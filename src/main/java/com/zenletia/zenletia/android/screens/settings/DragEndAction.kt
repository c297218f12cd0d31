/*
 * Turns a finished drag into a pending reorder. The group's current position and the last target
 * index give the expected new order, the slide distance and a from-to request in the shared
 * pending state. The live drag state then goes to finishDrag.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragEndAction(
    private val renderedGroupOrder: List<EndpointGroup>,
    private val itemHeightPx: Float,
    private val draggedGroup: MutableState<EndpointGroup?>,
    private val dragTargetIndex: MutableState<Int?>,
    private val pendingDropExpectedOrder: MutableState<List<EndpointGroup>?>,
    private val pendingDropGroup: MutableState<EndpointGroup?>,
    private val pendingDropFromIndex: MutableState<Int?>,
    private val pendingDropToIndex: MutableState<Int?>,
    private val pendingDropFinalOffset: MutableFloatState,
    private val pendingReorderRequest: MutableState<Pair<Int, Int>?>,
    private val dragFromIndex: MutableState<Int?>,
    private val dragOffset: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        val group = draggedGroup.value
        // The start index is looked up again in renderedGroupOrder rather than read from
        // dragFromIndex; a group that is not in the list yields null, so no drop is recorded.
        val fromIndex = group?.let { item -> renderedGroupOrder.indexOf(item).takeIf { it >= 0 } }
        val toIndex = dragTargetIndex.value
        // A drop on its own slot, or a drag with no target, records nothing and only finishes the
        // drag.
        if (fromIndex != null && toIndex != null && fromIndex != toIndex) {
            val expectedOrder = renderedGroupOrder.toMutableList()
            // For order [A, B, C, D] with fromIndex 1 and toIndex 3, removing gives [A, C, D] and
            // inserting at 3 gives [A, C, D, B].
            val movedGroup = expectedOrder.removeAt(fromIndex)
            expectedOrder.add(toIndex, movedGroup)
            pendingDropExpectedOrder.value = expectedOrder
            pendingDropGroup.value = group
            pendingDropFromIndex.value = fromIndex
            pendingDropToIndex.value = toIndex
            // In the same case the group slides (3 - 1) * itemHeightPx, two rows down; moves
            // upward give a negative offset.
            pendingDropFinalOffset.floatValue = (toIndex - fromIndex) * itemHeightPx
            pendingReorderRequest.value = fromIndex to toIndex
        }
        finishDrag(draggedGroup, dragFromIndex, dragTargetIndex, dragOffset)
    }
}
