package com.zenletia.zenletia.android.components

/**
 * One button of the expanded UnstyledFAB; isStartOfNewGroup puts a gap before it.
 */
class FabActionItem(
    val label: String,
    val onClick: () -> Unit,
    val isSelected: Boolean = false,
    val isStartOfNewGroup: Boolean = false,
)
