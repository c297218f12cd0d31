/*
 * Switch callback that stores the new checked state as one endpoint's picker visibility in
 * AppSettings.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.Endpoint
import zenletia.zenletia.Settings.AppSettings

internal class PickerEndpointVisibilityToggle(
    private val settings: AppSettings,
    private val endpoint: Endpoint
) : ((Boolean) -> Unit) {
    override fun invoke(p1: Boolean) {
        settings.setPickerEndpointVisible(endpoint, p1)
    }
}
