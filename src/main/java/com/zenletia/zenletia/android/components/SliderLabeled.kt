/*
 * Draws a slider with a small rounded label above it that moves sideways to follow the thumb.
 * SliderLabeled measures its width with BoxWithConstraints and asks getSliderOffset for the
 * label's start padding. getSliderOffset uses calcFraction to map the value to a share of the
 * range. No state is kept here, so the caller must pass each reported change back in as value for
 * the thumb and label to move.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.zenletia.zenletia.android.libs.Bit
import kotlin.ranges.ClosedFloatingPointRange

@Composable
fun SliderLabeled(
    value: Float,
    displayValue: String? = null,
    valueRange: ClosedFloatingPointRange<Float>,
    color: Color = MaterialTheme.colorScheme.onSurface,
    currentValueColors: Pair<Color, Color> = Pair(
        MaterialTheme.colorScheme.surfaceContainerLowest,
        MaterialTheme.colorScheme.onSurface
    ),
    finiteEnd: Boolean,
    labelMinWidth: Dp = 24.dp,
    inactiveStart: Boolean = false,
    inactiveEnd: Boolean = false,
    steps: Int? = null,
    enabled: Boolean = true,
    onRadiusChange: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Bit.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // The travel is the box width minus labelMinWidth plus 4dp. For example, a 300dp box
            // with a 24dp label leaves 272dp, so value 5 in 0..10 gives a padding of 136dp.
            val offset = getSliderOffset(value, valueRange, this.maxWidth, labelMinWidth + 4.dp)
            // An open-ended range marks the top value with "+", so 10 in 0..10 reads "10+", and
            // displayValue is used in place of the number when given.
            val valueText = if (!finiteEnd && value >= valueRange.endInclusive) {
                "${displayValue ?: value.toInt()}+"
            } else {
                // toInt drops the fraction, so 7.9 is shown as "7".
                displayValue ?: value.toInt().toString()
            }
            // Invisible label that reserves the label row's height
            SliderLabel(
                label = displayValue ?: valueRange.start.toInt().toString(),
                containerColor = currentValueColors.first,
                contentColor = currentValueColors.second,
                minWidth = labelMinWidth,
                modifier = Modifier.alpha(0f)
            )
            // At exactly the end of the range the padding is cut by 12dp, pulling the label back
            // toward the start.
            if (value >= valueRange.start) SliderLabel(
                label = valueText,
                containerColor = currentValueColors.first,
                contentColor = currentValueColors.second,
                minWidth = labelMinWidth,
                modifier = Modifier.padding(start = if (value == valueRange.endInclusive) offset - 12.dp else offset)
            )
        }
        // Each move is reported as the Float's string form, for example 3.0f as "3.0". A null
        // steps becomes 0. With no inactive flags the filled part is faint and the rest strong.
        // With only inactiveStart set this is swapped. With inactiveEnd set, both parts are faint,
        // and disabled colors follow the same rule.
        Slider(
            value = value,
            onValueChange = { onRadiusChange(it.toString()) },
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp),
            enabled = enabled,
            valueRange = valueRange,
            steps = steps ?: 0,
            colors = SliderDefaults.colors(
                thumbColor = color,
                activeTrackColor = if (inactiveStart && !inactiveEnd) MaterialTheme.colorScheme.outline.copy(
                    alpha = 0.5f
                ) else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.125f),
                inactiveTrackColor = if (inactiveStart || inactiveEnd) MaterialTheme.colorScheme.outlineVariant.copy(
                    alpha = 0.125f
                ) else MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                disabledActiveTrackColor = if (inactiveStart && !inactiveEnd) MaterialTheme.colorScheme.outline.copy(
                    alpha = 0.5f
                ) else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.125f),
                disabledInactiveTrackColor = if (inactiveStart || inactiveEnd) MaterialTheme.colorScheme.outlineVariant.copy(
                    alpha = 0.125f
                ) else MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
            )
        )
    }
}

/**
 * Shows one line of centered SemiBold text at 70% of the bodyMedium size on a rounded box.
 * defaultMinSize comes after the padding, so the minimum width applies inside it.
 */
@Composable
fun SliderLabel(
    label: String,
    containerColor: Color,
    contentColor: Color,
    minWidth: Dp,
    modifier: Modifier = Modifier
) {
    Text(
        text = label,
        modifier = modifier
            .background(color = containerColor, shape = RoundedCornerShape(4.dp))
            .padding(horizontal = Bit.dp, vertical = Bit.dp)
            .defaultMinSize(minWidth = minWidth),
        color = contentColor,
        textAlign = TextAlign.Center,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium.copy(
            fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.7f,
            fontWeight = FontWeight.SemiBold
        )
    )
}

/**
 * Clamps value into the range first, so out-of-range values pin the label to an edge, then scales
 * the fraction by the free width.
 */
fun getSliderOffset(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    boxWidth: Dp,
    labelWidth: Dp
): Dp = value
    .coerceIn(valueRange.start, valueRange.endInclusive)
    .let { value ->
        calcFraction(valueRange.start, valueRange.endInclusive, value)
    } * (boxWidth - labelWidth)

/**
 * An empty range, where a equals b, gives 0 instead of dividing by zero. Otherwise, a=0, b=10,
 * pos=2.5 gives 0.25, and the result is clamped to 0..1.
 */
fun calcFraction(a: Float, b: Float, pos: Float) =
    (if (b - a == 0f) 0f else (pos - a) / (b - a)).coerceIn(0f, 1f)
