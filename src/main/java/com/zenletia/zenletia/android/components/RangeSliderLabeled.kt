package com.zenletia.zenletia.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider as MaterialRangeSlider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.surfaceContainerLowest

/**
 * Range slider with labels above the thumbs; the end value may be finite or infinite.
 *
 * @param startValue Start value of the slider
 * @param displayStartValue Optional custom string to display as start value in the label
 * @param endValue End value of the slider
 * @param displayEndValue Optional custom string to display as end value in the label
 * @param valueRange Range of the slider
 * @param finiteEnd Whether the end value of the slider is finite or infinite
 * @param color Color of the slider
 * @param currentValueColors Pair of colors, where the first color is the background color of the label, and the second is the text color
 * @param labelMinWidth Minimum width of the label
 * @param steps Number of steps in the slider
 * @param enabled Whether the slider is enabled
 * @param onRangeChange Callback for when the range changes
 */
@Composable
fun RangeSliderLabeled(
    startValue: Float,
    displayStartValue: String? = null,
    endValue: Float,
    displayEndValue: String? = null,
    valueRange: ClosedFloatingPointRange<Float>,
    finiteEnd: Boolean,
    color: Color = MaterialTheme.colorScheme.onSurface,
    currentValueColors: Pair<Color, Color> = Pair(Color.surfaceContainerLowest, MaterialTheme.colorScheme.onSurface),
    labelMinWidth: Dp = 32.dp,
    steps: Int? = null,
    enabled: Boolean = true,
    onRangeChange: (Float, Float) -> Unit,
) {

    Column(
        verticalArrangement = Arrangement.spacedBy(Bit.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // BoxWithConstraints supplies maxWidth for the offsets. Its children overlap in one row,
        // so each label is placed only by its start padding.
        BoxWithConstraints(
            Modifier.fillMaxWidth(),
        ) {
            // Both offsets use the full measured width and the label width plus 8dp, so the start
            // and end labels are positioned on the same scale.
            val sliderStartOffset = getSliderOffset(startValue, valueRange, this@BoxWithConstraints.maxWidth, labelMinWidth + 8.dp)
            val sliderEndOffset = getSliderOffset(endValue, valueRange, this@BoxWithConstraints.maxWidth, labelMinWidth + 8.dp)
            // When the end is open and the thumb sits at the range maximum, a "+" is appended. For
            // example, with a range of 0..40 and endValue 40, the label reads "40+". Otherwise it
            // shows displayEndValue, or else endValue truncated to an Int.
            val endString = if (!finiteEnd && endValue >= valueRange.endInclusive) "${displayEndValue?: endValue.toInt()}+" else displayEndValue?: endValue.toInt().toString()

            // Invisible label that reserves the height of the label row
            SliderLabel(
                label = "${valueRange.start.toInt()}\u00b0",
                containerColor = currentValueColors.first,
                contentColor = currentValueColors.second,
                minWidth = labelMinWidth,
                modifier = Modifier
                    .alpha(0f),
            )

            // The start label is hidden when startValue falls below the range start.
            if (startValue >= valueRange.start)
                SliderLabel(
                    label = displayStartValue?: startValue.toInt().toString(),
                    containerColor = currentValueColors.first,
                    contentColor = currentValueColors.second,
                    minWidth = labelMinWidth,
                    modifier = Modifier
                        .padding(start = sliderStartOffset),
                )
            // The end label is shown only when endValue is above the range start. At exactly the
            // maximum it is moved 12dp left.
            if (endValue > valueRange.start)
                SliderLabel(
                    label = endString,
                    containerColor = currentValueColors.first,
                    contentColor = currentValueColors.second,
                    minWidth = labelMinWidth,
                    modifier = Modifier
                        .padding(start = if (endValue == valueRange.endInclusive) sliderEndOffset - 12.dp else sliderEndOffset),
                )
        }

        // Slider movement is reported back as separate start and end values.
        RangeSlider(
            startValue..endValue,
            { range -> onRangeChange(range.start, range.endInclusive) },
            valueRange,
            steps,
            enabled,
            color,
            Modifier
                .fillMaxWidth()
                .height(24.dp),
        )
    }

}

@Composable
fun RangeSlider(
    values: ClosedFloatingPointRange<Float>,
    onValueChange: (ClosedFloatingPointRange<Float>) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int? = null,
    enabled: Boolean,
    color: Color,
    modifier: Modifier = Modifier,
) {

    val rangeFloat = values.start..values.endInclusive

    // Null steps become 0, which makes the slider continuous. Only the thumb takes `color`; both
    // tracks use outline colours at reduced alpha.
    MaterialRangeSlider(
        value = rangeFloat,
        onValueChange = { newValues -> onValueChange(newValues.start..newValues.endInclusive) },
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps?: 0,
        colors = SliderDefaults.colors(
            thumbColor = color,
            activeTrackColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
            inactiveTrackColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.125f),
        )
    )
}
