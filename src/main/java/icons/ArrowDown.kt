package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A falling trend: an arrow pointing down.
 */
val IconPack.arrowDown: ImageVector
    get() = Icons.Rounded.ArrowDownward
