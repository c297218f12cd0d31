package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Cloud
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Clouds: a single cloud.
 */
val IconPack.cloud: ImageVector
    get() = Icons.Rounded.Cloud
