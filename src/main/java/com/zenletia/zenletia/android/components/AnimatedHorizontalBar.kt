/*
 * Draws a horizontal bar whose width animates from zero up to a given dp value, with that value
 * shown as text before or after the bar. Two remembered states drive it: a target width and a flag
 * for text visibility. One effect sets the target from the inputs, and each new animated width
 * value restarts a second effect. That second effect reveals the text once the bar is half grown,
 * and the text then fades in through an animated alpha.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several

import varStrings.removeLeadingZero

/**
 * width is taken as dp. textAligned chooses the text side: after the bar when true, before it when
 * false. animated = false makes both tweens last 0 ms, so changes jump at once.
 */
@Composable
fun AnimatedHorizontalBar(
    width: Int,
    backgroundColor: Color,
    textColor: Color = MaterialTheme.colorScheme.outline,
    textAligned: Boolean,
    value: String,
    animateToZero: Boolean = false,
    animated: Boolean = true
) {
    // Target width for the bar; it starts at 0.dp, so the first composition grows the bar from
    // nothing to the requested width.
    var barWidth by remember { mutableStateOf(0.dp) }
    // Only the animateToZero branch sets this back to false, so a later width change without it
    // leaves the text shown.
    var animationFinished by remember { mutableStateOf(false) } // This controls text visibility

    // Animate the width of the bar
    val animatedWidth by animateDpAsState(
        targetValue = barWidth,
        animationSpec = tween(
            durationMillis = if (animated) 1000 else 0,
            delayMillis = 0
        )
    )

    // Animate the alpha (fade-in) of the text
    val animatedAlpha by animateFloatAsState(
        targetValue = if (animationFinished) 1f else 0f,
        animationSpec = tween(
            durationMillis = if (animated) 1000 else 0,
            delayMillis = 0
        )
    )

    // Update the width if the input `width` changes
    LaunchedEffect(width, animateToZero) {
        // Shrinking to zero also hides the text, so the text fades out and returns only after the
        // bar regrows past half its width.
        if (animateToZero) {
            barWidth = 0.dp
            animationFinished = false
        }else{
            barWidth = width.dp
        }
    }

    // Mark animation as finished when the bar reaches half its final width
    LaunchedEffect(animatedWidth) {
        // For example, a width of 80 reveals the text once the bar passes 40.dp. The barWidth > 0
        // check keeps the text hidden for a zero width, where 0 >= 0 would otherwise pass.
        if (barWidth > 0.dp && animatedWidth >= barWidth / 2) {
            animationFinished = true
        }
    }

    // Only the leading text uses this color; the trailing text keeps textColor and relies on alpha
    // alone.
    val animatedColor = if (animationFinished) textColor else Color.Transparent  // Color changes after animation

    // The bar is an empty inner Row whose width follows animatedWidth. clip comes before
    // background, so the fill takes the rounded medium shape.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(Several.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Show value before the bar if not text-aligned
        if (!textAligned) {
            // Drawn at 0.9 of bodySmall size on one unwrapped line with visible overflow, so a
            // long label spills past its bounds instead of wrapping.
            Text(
                text = value.removeLeadingZero(),
                modifier = Modifier.alpha(animatedAlpha),
                color = animatedColor,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.9f,
                    fontWeight = FontWeight.SemiBold,
                ),
                overflow = TextOverflow.Visible,
                softWrap = false,
                maxLines = 1,
                minLines = 0,
            )
        }

        // Horizontal Bar
        Row(
            modifier = Modifier
                .clip(shape = MaterialTheme.shapes.medium)
                .background(backgroundColor)
                .height(height = Bit.dp)
                .width(width = animatedWidth)
                .padding(start = Bit.dp, top = 0.dp, end = Bit.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
        }

        // Show value after the bar if text-aligned
        if (textAligned) {
            Text(
                modifier = Modifier
                    .alpha(animatedAlpha)
                    .align(alignment = Alignment.CenterVertically),
                text = value.removeLeadingZero(),
                color = textColor,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.9f,
                    fontWeight = FontWeight.SemiBold,
                ),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Visible,
                softWrap = false,
                maxLines = 1,
                minLines = 0
            )
        }
    }
}
