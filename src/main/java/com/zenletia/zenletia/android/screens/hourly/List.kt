@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.screens.hourly

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.components.row.LargeSectionHeaderHour
import com.zenletia.zenletia.android.components.row.ReadOnlyRow
import com.zenletia.zenletia.android.components.row.SectionHeaderHour
import dependencies.ScreenController
import dependencies.TabController
import dependencies.endpointController
import kotlinx.coroutines.launch
import navigation.Screen
import networking.NetworkHandler
import org.koin.androidx.compose.koinViewModel

/**
 * The hour list of the hourly screen: the first hour's large header (with its follow star), a
 * header where each new day starts, and one row per hour. Selecting a row moves the controller
 * to that hour and opens the hour pager in the detail pane.
 */
@Composable
fun List(
    navigator: ThreePaneScaffoldNavigator<Any>,
    controller: ScreenController = TabController.shared().coordinator.screen,
    handler: NetworkHandler = koinViewModel(),
) {
    val forecast by handler.forecastFlow.collectAsStateWithLifecycle()
    val endpoint by endpointController._selected.collectAsStateWithLifecycle()
    val hourIndex by controller.hindex.collectAsStateWithLifecycle()
    val screen by controller.current.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val hours = forecast.hourly.hours

    LazyColumn {
        hours.firstOrNull()?.let { first ->
            item { LargeSectionHeaderHour(first, endpoint) }
        }
        hours.forEachIndexed { index, hour ->
            if (index > 0 && hour.time.datetime.date != hours[index - 1].time.datetime.date) {
                item { SectionHeaderHour(hour, endpoint) }
            }
            item {
                val select = {
                    controller.moveHourTo(index)
                    TabController.shared().setScreen(Screen.HOURLY)
                    scope.launch { navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, index) }
                    Unit
                }
                // The row takes taps itself only on the hourly screen; from the list, this opens
                // it.
                Box(modifier = Modifier.clickable(enabled = screen != Screen.HOURLY, onClick = select)) {
                    ReadOnlyRow().Body(
                        hour = hour,
                        barOffset = 0,
                        expanded = false,
                        collapsed = false,
                        selected = hourIndex == index,
                        highlighted = hourIndex == index,
                        maxValue = endpoint.max,
                        endpoint = endpoint,
                        onSelect = select,
                    )
                }
            }
        }
    }
}
