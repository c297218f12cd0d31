package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WaterDrop
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Water: a drop.
 */
val IconPack.waterDrop: ImageVector
    get() = Icons.Rounded.WaterDrop
