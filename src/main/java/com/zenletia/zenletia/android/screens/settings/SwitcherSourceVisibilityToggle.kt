/*
 * Switch callback that holds a whole source option but, when toggled, saves only its source's
 * switcher visibility in AppSettings.
 */
package com.zenletia.zenletia.android.screens.settings

import Settings.SwitcherSourceOption
import zenletia.zenletia.Settings.AppSettings

internal class SwitcherSourceVisibilityToggle(
    private val settings: AppSettings,
    private val option: SwitcherSourceOption
) : ((Boolean) -> Unit) {
    override fun invoke(p1: Boolean) {
        settings.setSwitcherSourceVisible(option.source, p1)
    }
}
