/*
 * Keeps the section navigation style in a StateFlow. It is read from persistent settings by enum
 * name when built and saved back whenever it changes.
 */
package zenletia.zenletia.Settings

import com.russhwolf.settings.Settings

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SectionNavigationPreference(private val persistentSettings: Settings) {
    private val _value: MutableStateFlow<AppSettings.SectionNavigationStyle>
    val value: StateFlow<AppSettings.SectionNavigationStyle>

    init {
        val persistedValue = persistentSettings.getStringOrNull(
            "settings_section_navigation_style",
        )
        // A missing key falls back to LABELS, and so does a stored name that matches no constant,
        // because valueOf throws and the catch yields null.
        val style = persistedValue?.let { name ->
            try {
                AppSettings.SectionNavigationStyle.valueOf(name)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: AppSettings.SectionNavigationStyle.LABELS
        _value = MutableStateFlow(style)
        value = _value.asStateFlow()
    }

    fun set(newStyle: AppSettings.SectionNavigationStyle) {
        // Setting the current style again does nothing, so storage is written only on real
        // changes.
        if (newStyle != _value.value) {
            _value.value = newStyle
            persistentSettings.putString(
                "settings_section_navigation_style",
                newStyle.name,
            )
        }
    }
}
