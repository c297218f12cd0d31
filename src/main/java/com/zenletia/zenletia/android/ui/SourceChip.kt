/*
 * Draws one FilterChip for a weather source, labelled with the source's string. It is selected
 * when the source equals selectedSource. The click hands the caller both the source and whether it
 * was already selected, so the caller can tell a reselect from a switch. The colors are the same
 * as the location chips'.
 */
package com.zenletia.zenletia.android.ui

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.getOnAccent
import networking.sources.Source
import varStrings.getString

/**
 * A weather source in the switcher's second row; the click reports whether it was already the
 * selected source.
 */
@Composable
internal fun SourceChip(
    source: Source,
    selectedSource: Source,
    onSourceClick: (Source, Boolean) -> Unit,
) {
    // The selected check in onClick uses the selectedSource of the latest composition.
    FilterChip(
        selected = source == selectedSource,
        onClick = { onSourceClick(source, source == selectedSource) },
        label = {
            Text(
                source.getString(),
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
            )
        },
        shape = CircleShape,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.75f),
            selectedContainerColor = MaterialTheme.colorScheme.getAccent(),
            selectedLabelColor = MaterialTheme.colorScheme.getOnAccent()
        ),
    )
}
