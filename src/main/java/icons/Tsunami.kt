package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Tsunami
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sea: a breaking wave.
 */
val IconPack.tsunami: ImageVector
    get() = Icons.Rounded.Tsunami
