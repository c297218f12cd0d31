/*
 * Builds a list-detail scaffold keyed by SettingsPane. The list pane shows one clickable,
 * localized title per enum entry, and a click moves the navigator to the Detail role with that
 * pane as the content key. The detail pane reads the navigator's current content key and draws the
 * matching pane, or nothing when there is no destination yet. Whether the detail appears beside
 * the list or replaces it is left to the scaffold.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.AnimatedPane
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.NavigableListDetailPaneScaffold
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.screens.location.LocationAccessBannerPresentation
import com.zenletia.zenletia.android.screens.location.LocationAccessBanners
import dependencies.localizationProvider
import kotlinx.coroutines.launch

/**
 * The SETTINGS tab: a list of panes, and the chosen pane beside it or over it, as the window
 * allows.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
@Composable
fun SettingsScreen() {
    // Typed by SettingsPane, so the content key read in the detail pane is a SettingsPane and the
    // when there can match on it.
    val navigator = rememberListDetailPaneScaffoldNavigator<SettingsPane>()
    val scope = rememberCoroutineScope()
    NavigableListDetailPaneScaffold(
        navigator = navigator,
        listPane = {
            AnimatedPane {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Entries come in declaration order, so reordering the enum reorders this
                    // list.
                    items(SettingsPane.entries) { pane ->
                        Text(
                            localizationProvider.getString(pane.key),
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // navigateTo suspends, so it runs in the composition's
                                    // coroutine scope, which is cancelled once SettingsScreen
                                    // leaves the composition.
                                    scope.launch { navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, pane) }
                                }
                                .padding(Alot.dp)
                        )
                        HDivider()
                    }
                }
            }
        },
        detailPane = {
            AnimatedPane {
                // Covers every enum entry plus null, so adding a SettingsPane entry stops this
                // when from compiling until it gets a branch.
                when (navigator.currentDestination?.contentKey) {
                    SettingsPane.ACCELERATORS -> AcceleratorsSettingsPane()
                    SettingsPane.APPEARANCE -> AppearanceSettingsPane()
                    SettingsPane.MEMBERSHIP -> MembershipSettingsPane()
                    // Locations has no pane composable of its own; it shows the location access
                    // banners in their settings presentation, with the background-location banner
                    // included.
                    SettingsPane.LOCATIONS -> Column {
                        LocationAccessBanners(
                            showBackgroundLocation = true,
                            presentation = LocationAccessBannerPresentation.Settings
                        )
                    }
                    // The content key is null until a pane is chosen, and the detail area stays
                    // empty then.
                    null -> {}
                }
            }
        }
    )
}
