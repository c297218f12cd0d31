@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.components.row

import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

/**
 * Opens the hours of the selected day in the extra pane.
 */
suspend fun ThreePaneScaffoldNavigator<Any>.showHourly() {
    NavigateToExtraPane(this)()
}
