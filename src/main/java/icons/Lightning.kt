package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Severe weather: a lightning bolt.
 */
val IconPack.lightning: ImageVector
    get() = Icons.Rounded.Bolt
