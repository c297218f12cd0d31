package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Waves
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Air quality: waves of air.
 */
val IconPack.airwave: ImageVector
    get() = Icons.Rounded.Waves
