package com.zenletia.zenletia.android.libs

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Masks the content with the brush: where the brush is opaque the content shows, where it is
 * transparent the content fades away. The layer is drawn offscreen so the mask only cuts this
 * content, not what lies behind it.
 */
fun Modifier.fadingEdge(brush: Brush): Modifier = this
    .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
    .drawWithContent { maskWith(brush) }

private fun ContentDrawScope.maskWith(brush: Brush) {
    drawContent()
    drawRect(brush = brush, blendMode = BlendMode.DstIn)
}
