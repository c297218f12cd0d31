/*
 * Draws one FilterChip for a LocationRow. The label is the location's display name, or the
 * current-location string resource when that name is blank. The chip is selected when the row's
 * location equals selectedLocation, so a null selection leaves every chip unselected. Clicks go
 * unchanged to onClick, and the caller decides what becomes selected.
 */
package com.zenletia.zenletia.android.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.getOnAccent
import dependencies.LocationRow
import location.Location

/**
 * A saved or current location in the switcher's top row; selected when it is the selected
 * location.
 */
@Composable
internal fun LocationChip(
    row: LocationRow,
    selectedLocation: Location?,
    onClick: () -> Unit,
) {
    // Selection uses ==, so it follows Location's equality rather than identity. row.location is
    // read without a null check, so a null selectedLocation never matches.
    FilterChip(
        selected = selectedLocation == row.location,
        onClick = onClick,
        label = {
            Text(
                row.location.displayName.ifBlank { stringResource(R.string.current_location) },
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )
        },
        modifier = Modifier.height(SwitcherLocationChipHeight),
        shape = CircleShape,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.75f),
            selectedContainerColor = MaterialTheme.colorScheme.getAccent(),
            selectedLabelColor = MaterialTheme.colorScheme.getOnAccent()
        ),
    )
}
