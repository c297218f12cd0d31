package com.zenletia.zenletia.android.screens.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.TextInputDialog
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.SwipeableItem
import dependencies.LocationController
import dependencies.LocationRow
import dependencies.localizationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import location.Location
import networking.location.Feature
import networking.location.LocationFetcher
import org.koin.compose.koinInject

/**
 * The location sheet that LocationModalSheetStateHolder opens: a place search, whose results are
 * added to the saved locations, and the saved locations, selected by a tap, renamed through a
 * dialog and removed by swiping.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationSheet(controller: LocationController = koinInject()) {
    if (!LocationModalSheetStateHolder.showBottomSheet.value) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val fetcher = remember { LocationFetcher() }
    val matches by fetcher._matches.collectAsStateWithLifecycle()
    val state by controller.locationManagementState.collectAsStateWithLifecycle()
    val selected by controller.selected.collectAsStateWithLifecycle()
    var query by remember { mutableStateOf("") }
    var renaming by remember { mutableStateOf<LocationRow?>(null) }
    val focus = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        LocationModalSheetStateHolder.isComposed.value = true
        controller.collectLocations(context)
    }
    // Searches once typing pauses; a newer query cancels the pending one.
    LaunchedEffect(query) {
        if (query.isBlank()) return@LaunchedEffect
        delay(300)
        fetcher.fetch(query)
    }

    ModalBottomSheet(
        onDismissRequest = { LocationModalSheetStateHolder.dismiss() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        // In the sheet's content, so the search field is attached when focus is requested.
        LaunchedEffect(Unit) {
            if (LocationModalSheetStateHolder.activateSearchOnAppear.value) focus.requestFocus()
        }
        Column(modifier = Modifier.padding(horizontal = Alot.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().focusRequester(focus)
            )
            LazyColumn {
                if (query.isNotBlank()) {
                    items(matches) { feature ->
                        Text(
                            feature.properties.label ?: feature.properties.name.orEmpty(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    scope.launch {
                                        val row = controller.add(feature.toLocation())
                                        controller.select(row.location)
                                        query = ""
                                    }
                                }
                                .padding(vertical = Alot.dp)
                        )
                        HDivider()
                    }
                }
                items(state.allRows(), key = { it.id }) { row ->
                    SwipeableItem(
                        enabled = !row.location.isCurrent,
                        trailingActions = {
                            IconButton(onClick = { scope.launch { controller.remove(row.id) } }) {
                                Icon(Icons.Rounded.Delete, contentDescription = localizationProvider.getString("remove"))
                            }
                        },
                        leadingActions = {}
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { controller.select(row.location) }
                                .padding(vertical = Some.dp)
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    row.location.displayName.ifBlank { stringResource(R.string.current_location) },
                                    style = MaterialTheme.typography.bodyLarge.copy(
                                        fontWeight = if (row.location == selected) FontWeight.Bold else FontWeight.Normal
                                    )
                                )
                                Text(row.location.displayCountry, style = MaterialTheme.typography.bodySmall)
                            }
                            if (!row.location.isCurrent) {
                                IconButton(onClick = { renaming = row }) {
                                    Icon(Icons.Rounded.Edit, contentDescription = localizationProvider.getString("rename"))
                                }
                            }
                        }
                    }
                    HDivider()
                }
            }
        }
        // In the sheet's content, so the dialog opens over the sheet's window.
        renaming?.let { row ->
            TextInputDialog(
                title = row.location.displayName,
                label = row.location.displayCountry,
                initialValue = row.location.displayName,
                confirmLabel = stringResource(android.R.string.ok),
                dismissLabel = stringResource(android.R.string.cancel),
                onConfirm = { name ->
                    scope.launch { controller.rename(row.id, name) }
                    renaming = null
                },
                onDismiss = { renaming = null }
            )
        }
    }
}

/**
 * The search result as a location to save: GeoJSON coordinates are longitude first.
 */
private fun Feature.toLocation(): Location = Location(
    latitude = geometry.coordinates.getOrElse(1) { 0.0 },
    longitude = geometry.coordinates.getOrElse(0) { 0.0 },
    displayName = properties.name ?: properties.label.orEmpty(),
    displayCountry = properties.country.orEmpty(),
    countryCode = properties.country_code.orEmpty()
)
