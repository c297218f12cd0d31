/*
 * Shows a horizontal, scrollable picker of endpoint filter chips grouped under icon headers. The
 * map tab lists every map endpoint group, while other tabs list only the groups that settings mark
 * as visible. Each group adds an icon item, one chip per endpoint, then a DefaultPickerStest item.
 * Clicking a chip either passes control to the caller or resets the selection to the default
 * endpoint and scrolls the row back to its start.
 */
package com.zenletia.zenletia.android.ui

import Props.Endpoint
import Props.MapEndpoint
import Props.MapEndpointGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.components.EndpointFilterChip
import com.zenletia.zenletia.android.components.MapEndpointFilterChip
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.models.icon
import dependencies.EndpointController
import dependencies.TabController
import kotlinx.coroutines.launch
import maps.MapController
import navigation.Tab
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PickerLazyRow(
    tabs: TabController,
    endpointController: EndpointController,
    listState: LazyListState,
    onDefaultEndpointClick: () -> Unit,
    mapController: MapController = koinViewModel()
) {
    // The scope lets the click callbacks run the suspending scroll, and it cancels that scroll
    // when the picker leaves the composition.
    val scope = rememberCoroutineScope()
    // Both settings flows are read as lifecycle-aware state, so a change to either one recomposes
    // the row and rebuilds the visible groups.
    val pickerConfig = settings.pickerConfiguration.collectAsStateWithLifecycle()
    val temperatureDisplay = settings.temperatureDisplay.collectAsStateWithLifecycle()

    // Scrolls the picker back to its first item.
    fun scrollToDefault() {
        // Item 0 with offset 0 is the start of the row, which is the first group's header icon.
        scope.launch { listState.animateScrollToItem(0, 0) }
    }

    LazyRow(
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(Bit.dp),
        contentPadding = PaddingValues(start = Much.dp, end = Alot.dp)
    ) {
        // The branch is chosen again on every recomposition, so switching tabs swaps the whole
        // item list.
        if (tabs.selected == Tab.MAP) {
            // Map groups are fixed and ignore the picker configuration.
            for ((group, endpoints) in MapEndpointGroup.groups) {
                item {
                    // The header is decorative, so it has no content description.
                    Icon(
                        group.icon,
                        contentDescription = null,
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp)
                            .offset(y = Much.dp)
                    )
                }
                items(endpoints) { endpoint ->
                    MapEndpointFilterChip(
                        endpoint = endpoint,
                        controller = mapController,
                        onClick = {
                            if (endpoint == MapEndpoint.PRECIPITATION) {
                                // Clicking the precipitation chip hands off to the caller; any
                                // other map chip switches the map back to precipitation and
                                // scrolls home.
                                onDefaultEndpointClick()
                            } else {
                                mapController.changeEndpoint(MapEndpoint.PRECIPITATION)
                                scrollToDefault()
                            }
                        }
                    )
                }
                item {
                    // This item follows each group, so it appears once per group rather than once
                    // per row.
                    DefaultPickerStest()
                }
            }
        } else {
            // The groups depend on the stored picker configuration and on whether temperature is
            // shown as apparent, so both values are passed in.
            for ((group, endpoints) in settings.visiblePickerGroups(
                configuration = pickerConfig.value,
                isApparentTemperature = temperatureDisplay.value.isApparent()
            )) {
                item {
                    Icon(
                        group.icon,
                        contentDescription = null,
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp)
                            .offset(y = Much.dp)
                    )
                }
                items(endpoints) { endpoint ->
                    EndpointFilterChip(
                        endpoint = endpoint,
                        controller = endpointController,
                        onClick = {
                            if (endpoint == Endpoint.TEMPERATURE) {
                                onDefaultEndpointClick()
                            } else {
                                // Any chip other than temperature clears the selection first and
                                // then scrolls the row back to its start.
                                endpointController.deselect()
                                scrollToDefault()
                            }
                        }
                    )
                }
                item {
                    DefaultPickerStest()
                }
            }
        }
    }
}
