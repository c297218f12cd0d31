package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Grain
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Precipitation of any kind: scattered drops and grains.
 */
val IconPack.weatherMix: ImageVector
    get() = Icons.Rounded.Grain
