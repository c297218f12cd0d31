/*
 * Opens one day in the list-detail scaffold. It first moves the screen controller to the day's
 * index, then navigates to the Detail pane with the key "detail".
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast

import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

import dependencies.ScreenController

class ShowDayDetail(
    private val screenController: ScreenController,
    private val day: DayCast,
    private val navigator: ThreePaneScaffoldNavigator<Any>
) {

    suspend operator fun invoke() {
        // The controller is moved before navigation, so it already points at this day when the
        // Detail pane opens.
        screenController.moveDayTo(day.index)
        navigator.navigateTo(ListDetailPaneScaffoldRole.Detail, "detail")
    }
}
