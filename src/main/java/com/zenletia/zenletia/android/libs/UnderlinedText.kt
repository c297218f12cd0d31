/*
 * Draws a text label with a solid or dashed line painted beneath it, optionally followed by a
 * drop-down arrow in the same row. The line is painted in drawBehind, so it takes no layout space:
 * it lands below the Text's measured bounds and is not counted in its size.
 */
package com.zenletia.zenletia.android.libs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * strokeWidth and underlineOffset are raw pixels, not dp, so the line's thickness and gap vary
 * with screen density.
 */
@Composable
fun UnderlinedText(
    text: String,
    dashed: Boolean = false,
    underlineColor: Color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f),
    strokeWidth: Float = 2f,
    underlineOffset: Float = 8f,
    color: Color = MaterialTheme.colorScheme.onSurface,
    style: TextStyle = TextStyle(fontSize = 16.sp),
    showDropdownIcon: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Centring vertically keeps the arrow level with the middle of the text rather than its
    // baseline.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier.drawBehind {
                // The underline sits below the text's bottom edge by underlineOffset pixels
                val y = size.height + underlineOffset
                // Both branches span the full text width, from x 0 to size.width; dashed only
                // chooses the path effect.
                if (dashed) {
                    // Dashes and gaps are each 10 pixels with phase 0, so a 95-pixel-wide label
                    // shows five full dashes, the last ending at 90.
                    val dash = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                    drawLine(
                        color = underlineColor,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth,
                        pathEffect = dash
                    )
                } else {
                    // The default butt cap ends the solid line exactly at the text edges instead
                    // of extending it by half the stroke width.
                    drawLine(
                        color = underlineColor,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth,
                        cap = Stroke.DefaultCap
                    )
                }
            },
            text = AnnotatedString(text),
            color = color,
            style = style,
        )
        if (showDropdownIcon) {
            // The tint reuses the text color so the arrow matches the label.
            Icon(
                modifier = Modifier.width(20.dp),
                painter = rememberVectorPainter(Icons.Rounded.ArrowDropDown),
                contentDescription = "",
                tint = color
            )
        }
    }
}
