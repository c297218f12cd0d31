/*
 * Links the tab controller to navigation. The selected tab, collected from the controller, drives
 * NavHost navigation through a LaunchedEffect, and the tab bar writes back only through
 * tabs.select. A pager state for the home sections is created here and shared by HomeScreen and
 * the controls overlay, so both see the same page. A requested section scrolls that pager before
 * onSectionShown is called. The modal sheet host and the location sheet are composed after the
 * Scaffold, apart from any tab.
 */
package com.zenletia.zenletia.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.zenletia.zenletia.android.models.HomeRoute
import com.zenletia.zenletia.android.models.MapRoute
import com.zenletia.zenletia.android.models.SettingsRoute
import com.zenletia.zenletia.android.models.YouRoute
import com.zenletia.zenletia.android.models.icon
import com.zenletia.zenletia.android.models.route
import com.zenletia.zenletia.android.notifications.Toast
import com.zenletia.zenletia.android.screens.home.HomeScreen
import com.zenletia.zenletia.android.screens.location.LocationSheet
import com.zenletia.zenletia.android.screens.radar.MapScreen
import com.zenletia.zenletia.android.screens.settings.SettingsScreen
import com.zenletia.zenletia.android.screens.you.YouScreen
import dependencies.TabController
import navigation.Section
import navigation.Tab
import org.koin.compose.viewmodel.koinViewModel

/**
 * The app's frame: a navigation host over the four tab routes, the tab bar, the controls overlay
 * above the tab bar where the tab offers it, the modal sheets and the toast.
 */
@Composable
fun AppFrame(
    toast: Toast?,
    requestedSection: Section?,
    onSectionShown: () -> Unit,
    tabs: TabController = koinViewModel(),
) {
    val navController = rememberNavController()
    // Each change recomposes the frame and relaunches the navigate effect keyed on selectedTab
    // below.
    val selectedTab by tabs._selected.collectAsStateWithLifecycle()
    // Used only to decide whether the controls overlay shows.
    val screen by tabs.coordinator.screen.current.collectAsStateWithLifecycle()
    // The page count is HOME's section count, and a section's ordinal is used as its page index.
    val sectionPagerState = rememberPagerState(pageCount = { Tab.HOME.sections.size })

    // Restarts only when requestedSection changes, so asking for the same section twice needs the
    // value to change in between, for example to null.
    LaunchedEffect(requestedSection) {
        requestedSection?.let {
            // Jumps without animation and suspends until done, so onSectionShown runs only once
            // the page is in place. Section's order must match HOME's pages.
            sectionPagerState.scrollToPage(it.ordinal)
            onSectionShown()
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                // One item per Tab entry, in declaration order. The route change follows from
                // selectedTab changing, not from this click directly.
                Tab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { tabs.select(tab) },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.label) }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Home is the start destination, and the popUpTo below is anchored on it.
            NavHost(navController = navController, startDestination = HomeRoute) {
                composable<HomeRoute> { HomeScreen(sectionPagerState) }
                composable<YouRoute> { YouScreen() }
                composable<MapRoute> { MapScreen() }
                composable<SettingsRoute> { SettingsScreen() }
            }
            // After the NavHost, whose graph is set while this content is composed.
            LaunchedEffect(selectedTab) {
                // popUpTo(HomeRoute) with saveState keeps at most Home plus one tab on the back
                // stack and saves the popped tab's state. launchSingleTop avoids a duplicate entry
                // when a tab is reselected, and restoreState brings back a tab's saved state.
                navController.navigate(selectedTab.route) {
                    popUpTo(HomeRoute) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
            // shouldShowControlsOverlay decides from both the tab and the coordinator's screen.
            if (shouldShowControlsOverlay(selectedTab, screen)) {
                Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                    // Only Home passes the section pager, so the overlay on other tabs gets null.
                    ControlsOverlay(sectionPagerState = if (selectedTab == Tab.HOME) sectionPagerState else null)
                }
            }
            // Composed last in the Box, so the toast is drawn above the NavHost and the overlay.
            ToastHost(toast, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
    // Composed after the Scaffold, so these sheets do not depend on which tab is shown.
    ModalSheetHost()
    LocationSheet()
}
