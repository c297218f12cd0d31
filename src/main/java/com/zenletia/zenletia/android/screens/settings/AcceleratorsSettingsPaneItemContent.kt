package com.zenletia.zenletia.android.screens.settings

import Props.Endpoint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import zenletia.zenletia.Settings.AppSettings

import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.LabeledSwitch
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some

import varStrings.getPickerSettingsDisplayName

/**
 * A LazyColumn item content: a switch component with label, followed by a divider.
 * @param items: [Endpoint] values of the list; the item at the given index is shown.
 * @param enabledEndpoints: Enabled [Endpoint] values, used to initialize the toggle state
 *                            for each endpoint. The switch for `Endpoint.TEMPERATURE` can't be toggled.
 * @param settings: [AppSettings] object handed to the switch's change handler.
 */
private class AcceleratorsSettingsPaneItemContent(
    private val items: List<Endpoint>,
    private val enabledEndpoints: List<Endpoint>,
    private val settings: AppSettings
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
        val item = items[index]
        val label = getPickerSettingsDisplayName(item)
        // Only seeds the switch's initial position from membership in enabledEndpoints.
        val isFixedOn = enabledEndpoints.contains(item)
        // The TEMPERATURE switch is shown but cannot be toggled.
        val isDisabled = item == Endpoint.TEMPERATURE

        LabeledSwitch(label = label, modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            .padding(horizontal = Alot.dp, vertical = Some.dp),
            isInitialSettingOn = isFixedOn,
            enabled = !isDisabled,
            onChange = remember(settings, item.ordinal) {
                // Keyed on settings and the item's ordinal, so recompositions reuse one handler
                // and a new one is built only when the settings object or the shown endpoint
                // changes.
                AcceleratorsSettingsPaneSwitchAction(settings, item)
            })
        HDivider()
    }
}
