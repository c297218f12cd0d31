/*
 * Opens the list-detail scaffold's Extra pane through a suspend invoke. The pane is opened with
 * the content key "extra".
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.components.row

import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

class NavigateToExtraPane(
    private val navigator: ThreePaneScaffoldNavigator<Any>
) {

    suspend operator fun invoke() {
        // The string is the content key stored with this destination.
        navigator.navigateTo(ListDetailPaneScaffoldRole.Extra, "extra")
    }
}
