/*
 * Stops an in-progress drag without any reorder: the pending-drop fields are emptied (final offset
 * back to 0f) so nothing is queued, and the live drag state goes to finishDrag.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragCancelAction(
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
) : () -> Unit {
    override fun invoke() {
        pendingReorderRequest.value = null
        pendingDropExpectedOrder.value = null
        pendingDropGroup.value = null
        pendingDropFromIndex.value = null
        pendingDropToIndex.value = null
        pendingDropFinalOffset.floatValue = 0f
        // Pending state is cleared first; the live drag fields are handed to finishDrag
        // afterwards, the same order DragEndAction uses.
        finishDrag(draggedGroup, dragFromIndex, dragTargetIndex, dragOffset)
    }
}
