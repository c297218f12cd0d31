package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * Ends the live drag: no dragged group, no source or target index, no offset.
 */
internal fun finishDrag(
    draggedGroup: MutableState<EndpointGroup?>,
    dragFromIndex: MutableState<Int?>,
    dragTargetIndex: MutableState<Int?>,
    dragOffset: MutableFloatState,
) {
    draggedGroup.value = null
    dragFromIndex.value = null
    dragTargetIndex.value = null
    dragOffset.floatValue = 0f
}
