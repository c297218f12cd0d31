@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.components.row

import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

/**
 * Opens the detail pane of the daily list, for the day the screen controller holds.
 */
suspend fun ThreePaneScaffoldNavigator<Any>.showDailyListDetail() {
    navigateTo(ListDetailPaneScaffoldRole.Detail, "detail")
}
