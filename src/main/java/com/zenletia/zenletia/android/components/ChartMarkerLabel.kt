/*
 * Draws a compact rounded badge showing a short caption. The badge has a translucent surface fill
 * and a faint outline, and its text is shrunk and limited to two centered lines so it fits beside
 * chart points.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Minimal
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny

@Composable
fun ChartMarkerLabel(
    text: String,
    modifier: Modifier = Modifier
) {
    // The same shape is passed to clip and border, so the fill and the outline share identical
    // rounded corners.
    val shape = RoundedCornerShape(Some.dp)
    // Order matters here: clip comes before background, so the fill is cut to the rounded shape.
    // Padding comes last, so it insets the text inside the border rather than pushing the border
    // outward.
    Box(
        modifier = modifier
            .clip(shape)
            .background(
                MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.82f)
            )
            .border(
                Minimal.dp,
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
                shape
            )
            .padding(horizontal = Bit.dp, vertical = Tiny.dp),
        contentAlignment = Alignment.Center
    ) {
        // The font is 60% of bodySmall, so a 12sp bodySmall gives 7.2sp text. The fixed 8sp line
        // height keeps two wrapped lines tight, and anything longer is cut off at maxLines.
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.60f,
                fontWeight = FontWeight.Medium
            ),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            lineHeight = 8.sp,
            maxLines = 2
        )
    }
}
