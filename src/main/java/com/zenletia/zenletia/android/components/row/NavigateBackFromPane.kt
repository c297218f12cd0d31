/*
 * Wraps the scaffold navigator's back step in a suspend invoke, so a coroutine can call the
 * instance directly.
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.components.row

import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator

class NavigateBackFromPane(
    private val navigator: ThreePaneScaffoldNavigator<Any>
) {

    suspend operator fun invoke() {
        navigator.navigateBack()
    }
}
