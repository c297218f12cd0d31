package com.zenletia.zenletia.android.screens.settings

/**
 * The panes of the SETTINGS tab, in list order; key names the pane's title string.
 */
enum class SettingsPane(val key: String) {
    ACCELERATORS("accelerators"),
    APPEARANCE("appearance"),
    MEMBERSHIP("membership"),
    LOCATIONS("locations")
}
