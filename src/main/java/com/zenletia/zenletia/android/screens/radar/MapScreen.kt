package com.zenletia.zenletia.android.screens.radar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import com.zenletia.zenletia.android.screens.paywall.PaywallWrapper
import com.zenletia.zenletia.android.ui.PickerLazyRow
import dependencies.EndpointController
import dependencies.TabController
import maps.MapController
import org.koin.compose.viewmodel.koinViewModel

/**
 * The MAP tab. There is no map renderer, so a plain surface stands for the map, with the map's
 * endpoint chips and its config controls at the bottom; a layer the tier lacks is faded behind
 * PaywallWrapper's upgrade prompt.
 */
@Composable
fun MapScreen(
    controller: MapController = koinViewModel(),
    tabs: TabController = koinViewModel(),
    endpointController: EndpointController = koinViewModel(),
) {
    val endpoint by controller.endpoint.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceDim),
        verticalArrangement = Arrangement.Bottom
    ) {
        // The surface standing for the map, faded behind an upgrade prompt while its layer is locked
        Box(Modifier.weight(1f)) {
            key(endpoint) { PaywallWrapper(endpoint.associatedFeature, blockGesture = true) { Box(Modifier.fillMaxSize()) } }
        }
        PickerLazyRow(tabs, endpointController, rememberLazyListState(), {}, controller)
        MapConfigControls(controller)
    }
}
