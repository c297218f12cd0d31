/*
 * Begins a drag on one group when the long press is recognized. Any pending drop left from an
 * earlier gesture is discarded first. Then the live drag state marks this group as dragged,
 * starting and targeting its own index with no offset.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DragStartAction(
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
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The start offset is ignored; only the group's position in renderedGroupOrder matters.
        val index = renderedGroupOrder.indexOf(group)
        // If the group is not in the list (index -1), no state changes and dragFromIndex keeps its
        // earlier value.
        if (index >= 0) {
            // Clearing the earlier drop first stops a stale reorder request from being applied
            // while a new drag is under way.
            pendingReorderRequest.value = null
            pendingDropExpectedOrder.value = null
            pendingDropGroup.value = null
            pendingDropFromIndex.value = null
            pendingDropToIndex.value = null
            pendingDropFinalOffset.floatValue = 0f
            draggedGroup.value = group
            dragFromIndex.value = index
            dragTargetIndex.value = index
            dragOffset.floatValue = 0f
        }
    }
}
