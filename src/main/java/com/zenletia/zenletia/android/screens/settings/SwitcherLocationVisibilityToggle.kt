/*
 * Switch callback that writes the new checked state as one location's switcher visibility in
 * AppSettings.
 */
package com.zenletia.zenletia.android.screens.settings

import zenletia.zenletia.Settings.AppSettings
import location.Location

internal class SwitcherLocationVisibilityToggle(
    private val settings: AppSettings,
    private val location: Location
) : ((Boolean) -> Unit) {
    override fun invoke(p1: Boolean) {
        settings.setSwitcherLocationVisible(location, p1)
    }
}
