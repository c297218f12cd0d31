package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Umbrella
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Rain on the map: an umbrella.
 */
val IconPack.rain: ImageVector
    get() = Icons.Rounded.Umbrella
