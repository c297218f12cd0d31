/*
 * Builds one DragGestureHandler for a single group row and runs it inside this PointerInputScope,
 * so it can read that row's pointer events. The handler gets the order as rendered, the row height
 * and the shared state holders. It writes the live drag into those holders (dragged group, source
 * and target index, offset) and, on drop, the pending request and the expected order, where other
 * code reads them.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Long-press drag reordering of one group's row, through DragGestureHandler and the shared
 * state holders.
 */
internal suspend fun PointerInputScope.detectGroupReorderDragGesture(
    group: EndpointGroup,
    renderedOrder: List<EndpointGroup>,
    pendingRequest: MutableState<PendingReorderRequest?>,
    pendingDropExpectedOrder: MutableState<List<EndpointGroup>?>,
    pendingDropGroup: MutableState<EndpointGroup?>,
    pendingDropFromIndex: MutableState<Int?>,
    pendingDropToIndex: MutableState<Int?>,
    pendingDropFinalOffset: MutableFloatState,
    draggedGroup: MutableState<EndpointGroup?>,
    dragFromIndex: MutableState<Int?>,
    dragTargetIndex: MutableState<Int?>,
    dragOffset: MutableFloatState,
    rowHeightPx: Float,
) {
    // Built anew on each call, so the handler sees renderedOrder and rowHeightPx as they were when
    // this detection began.
    val handler = DragGestureHandler(
        renderedGroupOrder = renderedOrder,
        group = group,
        pendingReorderRequest = pendingRequest,
        pendingDropExpectedOrder = pendingDropExpectedOrder,
        pendingDropGroup = pendingDropGroup,
        pendingDropFromIndex = pendingDropFromIndex,
        pendingDropToIndex = pendingDropToIndex,
        pendingDropFinalOffset = pendingDropFinalOffset,
        draggedGroup = draggedGroup,
        dragFromIndex = dragFromIndex,
        dragTargetIndex = dragTargetIndex,
        dragOffset = dragOffset,
        itemHeightPx = rowHeightPx,
    )
    // Runs the handler with this PointerInputScope still in reach as an outer receiver; the call
    // suspends for as long as the handler's invoke does.
    with(handler) { invoke() }
}
