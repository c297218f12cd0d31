package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Air
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Wind: streaming air lines.
 */
val IconPack.wind: ImageVector
    get() = Icons.Rounded.Air
