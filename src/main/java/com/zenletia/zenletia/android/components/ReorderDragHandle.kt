package com.zenletia.zenletia.android.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The grip a row is dragged by to reorder it; the gesture itself is attached by the caller
 * through modifier.
 */
@Composable
fun ReorderDragHandle(
    accessibilityLabel: String,
    modifier: Modifier = Modifier,
) {
    Icon(
        Icons.Rounded.DragHandle,
        contentDescription = accessibilityLabel,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier
    )
}
