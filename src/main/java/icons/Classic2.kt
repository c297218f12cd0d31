package icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The classic weather glyph: a sun half behind a cloud, drawn on a 24 × 24 grid. Built once, on
 * first use.
 */
val Classic2: ImageVector by lazy {
    ImageVector.Builder(
        name = "Classic2",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // Sun: a disc in the upper left.
        path(fill = SolidColor(Color(0xFFFFC107))) {
            moveTo(9f, 3f)
            arcTo(5f, 5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 9f, y1 = 13f)
            arcTo(5f, 5f, 0f, isMoreThanHalf = true, isPositiveArc = true, x1 = 9f, y1 = 3f)
            close()
        }
        // Cloud: three bumps over a flat base, in front of the sun.
        path(fill = SolidColor(Color(0xFFECEFF1)), stroke = SolidColor(Color(0xFF90A4AE)), strokeLineWidth = 1f) {
            moveTo(7f, 20f)
            arcTo(3f, 3f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 7.5f, y1 = 14.05f)
            arcTo(4.5f, 4.5f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 16f, y1 = 12.5f)
            arcTo(3.75f, 3.75f, 0f, isMoreThanHalf = false, isPositiveArc = true, x1 = 18.5f, y1 = 20f)
            close()
        }
    }.build()
}
