package icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The classic weather glyph (Classic2) under the name the charts use.
 */
val classic2: ImageVector
    get() = Classic2
