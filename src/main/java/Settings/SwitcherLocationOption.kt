package Settings

import dependencies.LocationRow

/**
 * One saved location as the accelerator settings list it. The default location is always shown,
 * so its switch is not editable.
 */
data class SwitcherLocationOption(
    val row: LocationRow,
    val isVisible: Boolean,
    val isDefault: Boolean,
)
