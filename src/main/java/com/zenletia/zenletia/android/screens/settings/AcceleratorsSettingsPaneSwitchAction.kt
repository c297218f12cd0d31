package com.zenletia.zenletia.android.screens.settings

/**
 * The switch action of an endpoint's picker-visibility row: it writes the new state into the
 * settings (PickerEndpointVisibilityToggle).
 */
internal typealias AcceleratorsSettingsPaneSwitchAction = PickerEndpointVisibilityToggle
