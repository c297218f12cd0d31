/*
 * An argument-free navigation destination; being one data object, it carries no arguments.
 */
package com.zenletia.zenletia.android.models

import kotlinx.serialization.Serializable

@Serializable
data object SettingsRoute : NavigationRoute
