package com.zenletia.zenletia.android.screens.radar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zenletia.zenletia.android.ui.PickerLazyRow
import dependencies.EndpointController
import dependencies.TabController
import maps.MapController
import org.koin.compose.viewmodel.koinViewModel

/**
 * The MAP tab. There is no map renderer, so a plain surface stands for the map, with the map's
 * endpoint chips and its config controls at the bottom.
 */
@Composable
fun MapScreen(
    controller: MapController = koinViewModel(),
    tabs: TabController = koinViewModel(),
    endpointController: EndpointController = koinViewModel(),
) {
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceDim),
        verticalArrangement = Arrangement.Bottom
    ) {
        PickerLazyRow(tabs, endpointController, rememberLazyListState(), {}, controller)
        MapConfigControls(controller)
    }
}
