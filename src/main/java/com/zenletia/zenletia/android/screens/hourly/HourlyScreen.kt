/*
 * Shows the hourly forecast in an adaptive list/detail layout, where the list pane is built by
 * List(navigator) and the detail pane is a horizontal pager with one report per hour. The
 * controller's screen value and the navigator's destination steer each other: a DEFAULT screen
 * sends the navigator back to the list, and a destination with no content key resets the tab
 * screen to DEFAULT. The pager page and the controller's hour index are synced both ways, with two
 * flags that stop either side's update from echoing back. Whether both panes are expanded is
 * reported to the controller.
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.screens.hourly

import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.AnimatedPane
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.NavigableListDetailPaneScaffold
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import zenletia.zenletia.Cast.forecast
import com.zenletia.zenletia.android.localPaneScaffoldDirective
import dependencies.ScreenController
import dependencies.TabController
import dependencies.endpointController
import navigation.Screen
import networking.NetworkHandler
import org.koin.androidx.compose.koinViewModel
import reports.ReportController
import reports.single.HourReport

class HourlyScreen {

    /**
     * Both parameters have defaults, so callers can omit them: the shared tab coordinator's screen
     * controller and a Koin-provided NetworkHandler.
     */
    @OptIn(ExperimentalMaterial3AdaptiveApi::class)
    @Composable
    fun Body(
        controller: ScreenController = TabController.shared().coordinator.screen,
        handler: NetworkHandler = koinViewModel()
    ){

        // Uses the pane directive from the composition local when one is provided; otherwise the
        // navigator is built with default directives.
        val navigator = localPaneScaffoldDirective.current?.let{rememberListDetailPaneScaffoldNavigator(it)} ?: rememberListDetailPaneScaffoldNavigator()
        val screen = controller.current.collectAsState()

        // Both panes side by side: the controls overlay narrows and closes its switcher
        val isTwoPane = navigator.scaffoldValue[ListDetailPaneScaffoldRole.Detail] == PaneAdaptedValue.Expanded &&
            navigator.scaffoldValue[ListDetailPaneScaffoldRole.List] == PaneAdaptedValue.Expanded
        // Runs again only when isTwoPane flips, so the controller is told only about changes.
        LaunchedEffect(isTwoPane) { controller.setTwoPaneActive(isTwoPane) }

        LaunchedEffect(screen.value) {
            screen.value.let {
                // Returning to DEFAULT pops the detail view back to the list, but only when there
                // is somewhere to go back to.
                if (it == Screen.DEFAULT && navigator.canNavigateBack())
                    navigator.navigateTo(ListDetailPaneScaffoldRole.List)
            }
        }

        LaunchedEffect(navigator.currentDestination?.contentKey) {
            // The elvis branch runs only when the destination has no content key, as when the list
            // shows nothing selected; the screen is then reset to DEFAULT.
            navigator.currentDestination?.contentKey ?: TabController.shared().setScreen(Screen.DEFAULT)
        }

        NavigableListDetailPaneScaffold(
            navigator,
            listPane = {
                List(navigator)
            },
            detailPane = {
                AnimatedPane {
                    val indexFlow = controller.hindex.collectAsState()
                    // Flags keep the pager and the hour index from echoing each other's updates
                    var isExternalUpdate by remember { mutableStateOf(false) }
                    var isInternalUpdate by remember { mutableStateOf(false) }
                    // With no hour index the pager starts at page 0; the page count is read from
                    // the handler's forecast each time it is needed.
                    val pagerState = rememberPagerState(
                        initialPage = indexFlow.value ?: 0,
                        pageCount = {
                            handler.forecast.hourly.hours.size
                        }
                    )
                    // An index change from the controller scrolls the pager. isExternalUpdate
                    // stays true during the animation so pages passed along the way are not
                    // written back, and finally clears it even if the scroll is cancelled. An
                    // index change that the pager caused itself skips the scroll and only clears
                    // isInternalUpdate.
                    LaunchedEffect(indexFlow.value) {
                        if (!isInternalUpdate) {
                            indexFlow.value?.let { newIndex ->
                                isExternalUpdate = true
                                try {
                                    pagerState.animateScrollToPage(newIndex)
                                } finally {
                                    isExternalUpdate = false
                                }
                            }
                        }
                        isInternalUpdate = false

                    }
                    // Example: the index is 2 and the user swipes to page 3, so isInternalUpdate
                    // is set and moveHourTo(3) runs; the index effect then sees 3, does not scroll
                    // and clears the flag.
                    LaunchedEffect(pagerState.currentPage) {
                        if (!isExternalUpdate) {
                            if (indexFlow.value != pagerState.currentPage) {
                                isInternalUpdate = true
                                controller.moveHourTo(pagerState.currentPage)
                            }
                        }
                    }
                    // A new ReportController is made only when the selected endpoint's ordinal
                    // changes and is shared by every page.
                    val state = remember(endpointController.selected.ordinal) {
                        mutableStateOf(ReportController(endpointController.selected))
                    }
                    // The pager is drawn only when the forecast has hours.
                    if(forecast.hourly.hours.isNotEmpty()) {
                        HorizontalPager (
                            state = pagerState,
                        ) { index ->
                            val hourScreen = HourScreen()
                            // Each page gets that hour's time as the header and its date as the
                            // subheader.
                            hourScreen.Body(
                                activeReport = HourReport(
                                    header = forecast.hourly.hours[index].time.datetime.time.toString(),
                                    subheader = forecast.hourly.hours[index].time.datetime.date.toString(),
                                    mainContent = state.value,
                                    cast = forecast.hourly.hours[index])
                            )
                        }
                    }
                }
            },
            extraPane = {
                AnimatedPane { }
            }
        )
    }

}
