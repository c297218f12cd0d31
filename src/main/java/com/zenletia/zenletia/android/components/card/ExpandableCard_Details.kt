/*
 * Supplies the details slot for ExpandableCard as a Text in bodyMedium style, padded by 16dp on
 * every side.
 */
package com.zenletia.zenletia.android.components.card

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ========================================
// DETAILS SLOT
// ========================================

@Composable
fun ExpandableCard.Details(
    text: String,
) {
    // The text is shown as given, with no case change or blank check.
    Text(
        text = text,
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodyMedium,
    )
}
