package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Thermostat
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Temperature: a thermometer.
 */
val IconPack.thermostat: ImageVector
    get() = Icons.Rounded.Thermostat
