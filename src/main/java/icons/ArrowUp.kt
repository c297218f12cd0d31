package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A rising trend: an arrow pointing up.
 */
val IconPack.arrowUp: ImageVector
    get() = Icons.Rounded.ArrowUpward
