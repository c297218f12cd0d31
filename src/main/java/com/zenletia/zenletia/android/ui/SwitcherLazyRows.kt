/*
 * Draws two horizontally scrolling rows stacked in a column. The top row holds a menu button, a
 * chip that opens location search and one chip per visible location. The lower row holds one chip
 * per visible source. The selected location is read from the controller's flow, and the selected
 * source is passed in. Clicks go to the caller's callbacks, along with whether the clicked item
 * was already selected.
 */
package com.zenletia.zenletia.android.ui

import Settings.SwitcherRenderState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import dependencies.LocationController
import networking.sources.Source
import location.Location

/**
 * Internal, so it is visible across the module; here it fixes the height of the location search
 * chip.
 */
internal val SwitcherLocationChipHeight: Dp = 48.dp

/**
 * Location and source switcher rows. Clicks on a location or source are reported back to the caller.
 */
@Composable
internal fun SwitcherLazyRows(
    locator: LocationController,
    switcherState: SwitcherRenderState,
    selectedSource: Source,
    onSearchLocationsClick: () -> Unit,
    onLocationClick: (location: Location, wasSelected: Boolean) -> Unit,
    onSourceClick: (source: Source, wasSelected: Boolean) -> Unit,
) {
    // Collected with lifecycle awareness, so this recomposes when the controller's selection
    // changes and stops collecting while the lifecycle is below started.
    val selected by locator.selected.collectAsStateWithLifecycle()
    // Each row gets its own remembered state, so the two rows scroll independently and keep their
    // offsets across recompositions.
    val topControlsRowState = rememberLazyListState()
    val sourceSwitcherRowState = rememberLazyListState()

    Column(modifier = Modifier.fillMaxWidth()) {
        // A fixed 64 dp height with vertical centering leaves a 48 dp chip 8 dp of space above and
        // below.
        LazyRow(
            modifier = Modifier.height(64.dp),
            state = topControlsRowState,
            contentPadding = PaddingValues(
                start = Much.dp,
                end = Alot.dp
            ),
            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            item {
                IconButton(onClick = { Unit }) {
                    Icon(
                        Icons.Default.Menu,
                        contentDescription = ("Menu"),
                    )
                }
            }

            item {
                // Always drawn unselected, so it only triggers onSearchLocationsClick. Its label
                // is just an add icon, whose content description serves as the accessible text.
                FilterChip(
                    selected = false,
                    onClick = onSearchLocationsClick,
                    label = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                Icons.Default.Add,
                                contentDescription = ("What location are we going to?")
                            )
                        }
                    },
                    modifier = Modifier.height(SwitcherLocationChipHeight),
                    shape = CircleShape,
                    colors = FilterChipDefaults.filterChipColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainerLow.copy(alpha = 0.75f)
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                            enabled = true,
                            selected = false,
                            borderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f),
                            selectedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
                            disabledBorderColor = Color.Transparent,
                            disabledSelectedBorderColor = Color.Transparent,
                            borderWidth = 1.dp,
                            selectedBorderWidth = 1.dp
                    )
                )
            }

            // Chips are keyed by location id, so item state follows a location when the list
            // reorders. Ids must be unique within visibleLocations, because LazyRow rejects
            // duplicate keys.
            items(
                items = switcherState.visibleLocations,
                key = { it.id },
            ) { row ->
                LocationChip(
                    row,
                    selectedLocation = selected,
                    onClick = { onLocationClick(row.location, selected == row.location) },
                )
            }
        }

        LazyRow(
            state = sourceSwitcherRowState,
            contentPadding = PaddingValues(
                start = Much.dp,
                top = Bit.dp,
                end = Alot.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Arrangement.spacedBy puts Bit.dp between items, so this zero-width item pushes the
            // first source chip Bit.dp past the start padding.
            item {
                Spacer(modifier = Modifier.width(0.dp))
            }

            // No key is given, so source chips are identified by position. Each chip compares
            // itself with selectedSource and passes onSourceClick through unchanged.
            items(switcherState.visibleSources) { source ->
                SourceChip(source, selectedSource = selectedSource, onSourceClick = onSourceClick)
            }
        }
    }
}
