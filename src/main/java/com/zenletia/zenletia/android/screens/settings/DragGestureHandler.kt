/*
 * Attaches long-press drag reordering to one group row. When a gesture begins, four callback
 * objects are built, and they all share the same pending-drop and live-drag MutableState holders.
 * A drag start records this row's index and zeroes the offset. Each movement adds to the offset
 * and moves the target index. A release turns the target into a pending reorder request, and a
 * cancel clears pending work. All of the callbacks read the same renderedGroupOrder list passed to
 * this handler. As a result, the indices they compute refer to that one list.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Each instance serves one row, given by group, and is only a relay: it passes the state holders
 * through to the callbacks unchanged.
 */
internal class DragGestureHandler(
    private val renderedGroupOrder: List<EndpointGroup>,
    private val group: EndpointGroup,
    private val pendingReorderRequest: MutableState<Pair<Int, Int>?>,
    private val pendingDropExpectedOrder: MutableState<List<EndpointGroup>?>,
    private val pendingDropGroup: MutableState<EndpointGroup?>,
    private val pendingDropFromIndex: MutableState<Int?>,
    private val pendingDropToIndex: MutableState<Int?>,
    private val pendingDropFinalOffset: MutableFloatState,
    private val draggedGroup: MutableState<EndpointGroup?>,
    private val dragFromIndex: MutableState<Int?>,
    private val dragTargetIndex: MutableState<Int?>,
    private val dragOffset: MutableFloatState,
    private val itemHeightPx: Float,
) : PointerInputEventHandler {
    /**
     * Runs inside the row's pointer input scope, and a new set of callback objects is created each
     * time this runs.
     */
    override suspend fun PointerInputScope.invoke() {
        // This Compose detector starts a drag only after a long press. It calls onDragStart once,
        // then onDrag for each movement. It ends with either onDragEnd or onDragCancel, so exactly
        // one of the end and cancel actions settles each started drag.
        detectDragGesturesAfterLongPress(
            onDragStart = DragStartAction(
                renderedGroupOrder = renderedGroupOrder,
                group = group,
                pendingReorderRequest = pendingReorderRequest,
                pendingDropExpectedOrder = pendingDropExpectedOrder,
                pendingDropGroup = pendingDropGroup,
                pendingDropFromIndex = pendingDropFromIndex,
                pendingDropToIndex = pendingDropToIndex,
                pendingDropFinalOffset = pendingDropFinalOffset,
                draggedGroup = draggedGroup,
                dragFromIndex = dragFromIndex,
                dragTargetIndex = dragTargetIndex,
                dragOffset = dragOffset,
            ),
            onDragEnd = DragEndAction(
                renderedGroupOrder = renderedGroupOrder,
                itemHeightPx = itemHeightPx,
                draggedGroup = draggedGroup,
                dragTargetIndex = dragTargetIndex,
                pendingDropExpectedOrder = pendingDropExpectedOrder,
                pendingDropGroup = pendingDropGroup,
                pendingDropFromIndex = pendingDropFromIndex,
                pendingDropToIndex = pendingDropToIndex,
                pendingDropFinalOffset = pendingDropFinalOffset,
                pendingReorderRequest = pendingReorderRequest,
                dragFromIndex = dragFromIndex,
                dragOffset = dragOffset,
            ),
            onDragCancel = DragCancelAction(
                pendingReorderRequest = pendingReorderRequest,
                pendingDropExpectedOrder = pendingDropExpectedOrder,
                pendingDropGroup = pendingDropGroup,
                pendingDropFromIndex = pendingDropFromIndex,
                pendingDropToIndex = pendingDropToIndex,
                pendingDropFinalOffset = pendingDropFinalOffset,
                draggedGroup = draggedGroup,
                dragFromIndex = dragFromIndex,
                dragTargetIndex = dragTargetIndex,
                dragOffset = dragOffset,
            ),
            onDrag = DragUpdateAction(
                itemHeightPx = itemHeightPx,
                renderedGroupOrder = renderedGroupOrder,
                dragOffset = dragOffset,
                dragFromIndex = dragFromIndex,
                dragTargetIndex = dragTargetIndex,
            ),
        )
    }
}
