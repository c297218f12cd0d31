package com.zenletia.zenletia.android.models

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

import navigation.Tab

/**
 * Gives each Tab its Material icon and its navigation destination. Both whens are exhaustive, so
 * adding a tab requires an entry in each.
 */
val Tab.icon: ImageVector
    get() = when (this) {
        Tab.HOME -> Icons.AutoMirrored.Filled.ShowChart
        Tab.YOU -> Icons.Filled.Star
        Tab.MAP -> Icons.Filled.Public
        Tab.SETTINGS -> Icons.Filled.Settings
    }

/**
 * Each tab returns a shared NavigationRoute object, so the same instance serves as that tab's
 * destination every time.
 */
val Tab.route: NavigationRoute
    get() = when (this) {
        Tab.HOME -> HomeRoute
        Tab.YOU -> YouRoute
        Tab.MAP -> MapRoute
        Tab.SETTINGS -> SettingsRoute
    }
