/*
 * A Material 3 slider whose highlighted segment runs from a chosen center value to the thumb, not
 * from the start of the range. CenteredSlider wraps Slider and pushes the caller's value into a
 * remembered SliderState. Values closer to the center than one step are snapped to the center
 * before they are reported, and a haptic tick fires each time the reported value lands exactly on
 * the center. The thumb, track and center marker are composable slots; the track slot gets a
 * segment lambda that it must call to draw the highlighted span and, when passed true, the center
 * marker.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.zenletia.zenletia.android.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlin.math.abs
import kotlin.math.roundToInt

private val DefaultThumb: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .size(20.dp)
            .background(MaterialTheme.colorScheme.primary, CircleShape)
    )
}

/**
 * Aligns content to CenterStart so the segment's x offset is measured from the track's left edge.
 */
private val DefaultTrack: @Composable (@Composable (Boolean) -> Unit) -> Unit = { segment ->
    Box(
        contentAlignment = Alignment.CenterStart,
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
    ) {
        // Passes true, so the default track always shows the center indicator.
        segment(true)
    }
}

private val DefaultCenterIndicator: @Composable () -> Unit = {
    Box(
        modifier = Modifier
            .width(2.dp)
            .height(12.dp)
            .background(MaterialTheme.colorScheme.onSurfaceVariant)
    )
}

/**
 * The value is controlled, so the slider only moves if the caller feeds the reported value back in
 * as value.
 */
@Composable
fun CenteredSlider(
    value: Float,
    onValueChanged: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = -1f..1f,
    thumb: @Composable () -> Unit = DefaultThumb,
    center: Float = 0f,
    step: Float = 0.05f,
    centerIndicator: @Composable () -> Unit = DefaultCenterIndicator,
    track: @Composable (@Composable (Boolean) -> Unit) -> Unit = DefaultTrack
) {
    // Lets the long-running effect below read the latest value without being restarted.
    val currentValue = rememberUpdatedState(value)
    val haptic = LocalHapticFeedback.current
    // Keyed on Unit, so the effect starts once and keeps the center and haptic captured on that
    // first composition.
    LaunchedEffect(Unit) {
        // snapshotFlow emits only when the value changes, so staying on the center gives one tick;
        // leaving and coming back gives another. The drop skips the first emission when the slider
        // starts on the center, so no tick fires on first display.
        snapshotFlow { currentValue.value }
            .map { it == center }
            .filter { it }
            .drop(if (value == center) 1 else 0)
            .collect { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }
    }
    // Strict comparison: with center 0 and step 0.05, a drag to 0.03 is reported as 0, but 0.05 is
    // reported unchanged.
    val onValueChange: (Float) -> Unit = { newValue ->
        onValueChanged(if (abs(newValue - center) < step) center else newValue)
    }
    // The state is rebuilt only when valueRange changes; .also copies the caller's value into it
    // on every recomposition.
    Slider(
        state = remember(valueRange) { SliderState(value, 0, valueRange) }.also { it.value = value },
        onValueChange = onValueChange,
        modifier = modifier,
        thumb = {
            Box(contentAlignment = Alignment.Center) {
                // The centered Box stacks a custom thumb's several children on one shared center.
                thumb()
            }
        },
        track = { sliderState ->
            val startFraction = remember(sliderState) {
                // The thumb's position as a fraction of the track; with value 5 in -20..20 it is
                // (5 + 20) / 40 = 0.625.
                derivedStateOf {
                    (sliderState.value - sliderState.trackRange.start) /
                            (sliderState.trackRange.endInclusive - sliderState.trackRange.start)
                }
            }
            val centerFraction = remember(sliderState) {
                // The center's position as a fraction; with center 0 in -20..20 it is 20 / 40 =
                // 0.5.
                derivedStateOf {
                    (center - sliderState.trackRange.start) /
                            (sliderState.trackRange.endInclusive - sliderState.trackRange.start)
                }
            }
            BoxWithConstraints(contentAlignment = Alignment.Center) {
                // The available width, used to turn fractions into dp offsets and widths.
                val trackWidth = maxWidth
                track { showCenterIndicator ->
                    val from = minOf(startFraction.value, centerFraction.value)
                    val to = maxOf(startFraction.value, centerFraction.value)
                    // Highlights the span between the center and the current value
                    Box(
                        modifier = Modifier
                            .offset(x = trackWidth * from)
                            .width(trackWidth * (to - from))
                            .height(4.dp)
                            .background(MaterialTheme.colorScheme.primary)
                    )
                    // Drawn only when the track slot passes true.
                    if (showCenterIndicator) {
                        // Offsets to the center's x position, then centerHorizontally moves the
                        // marker left by half its width so its middle sits on that point.
                        Box(modifier = Modifier.offset(x = trackWidth * centerFraction.value).centerHorizontally()) {
                            centerIndicator()
                        }
                    }
                }
            }
        }
    )
}

/**
 * One width holder is remembered per call site. onSizeChanged stores the measured width, and the
 * offset lambda reads it during placement. Until the first measure the width is 0, so there is no
 * shift; integer division then rounds, for example 5px gives -2.
 */
@Composable
fun Modifier.centerHorizontally(): Modifier =
    this
        .then(
            remember {
                var viewWidth by mutableIntStateOf(0)
                Modifier
                    .onSizeChanged {
                        viewWidth = it.width
                    }
                    .offset {
                        IntOffset(-viewWidth / 2, 0)
                    }
            }
        )

@Preview
@Composable
fun GlowyCenteredSlider() {
    // The preview holds the value itself and writes back what the slider reports, as the
    // controlled slider requires.
    var value by remember { mutableFloatStateOf(5f) }
    val range = -20f..20f
    // With step 1, any value within 1 of 0 (such as 0.7 or -0.4) snaps to 0.
    CenteredSlider(
        value = value,
        onValueChanged = { value = it },
        valueRange = range,
        thumb = {
            Box(
                modifier = Modifier.size(24.dp)
                    .border(Dp.Hairline, MaterialTheme.colorScheme.onSurface, CircleShape)
            )
            Box(
                modifier = Modifier
                    .offset(x = 0.dp, y = (-24).dp)
                    .width(0.4.dp)
                    .height(16.dp)
                    .background(MaterialTheme.colorScheme.onSurface)
            )
            Text(
                value.roundToInt().toString(),
                modifier = Modifier.offset(x = 0.dp, y = (-42).dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontWeight = FontWeight.Normal,
                    fontSize = 10.sp
                )
            )
        },
        center = 0f,
        step = 1f,
        centerIndicator = @Composable {
            // Draws the center marker 24dp below the track line.
            Box(
                modifier = Modifier
                    .offset(x = 0.dp, y = 24.dp)
                    .width(0.8.dp)
                    .height(16.dp)
                    .background(MaterialTheme.colorScheme.onSurface)
            )
        },
        track = @Composable { segment ->
            Box(
                contentAlignment = Alignment.CenterStart
            ) {
                val height = 4.dp
                // Draws a full-width line that is transparent at both ends and white in the
                // middle, beneath the segment.
                Canvas(modifier = Modifier.fillMaxWidth().height(height)) {
                    drawLine(
                        Brush.horizontalGradient(
                            0f to Color.Transparent,
                            .5f to Color.White,
                            1f to Color.Transparent,
                        ),
                        start = Offset(0f, (size.height / 2)),
                        end = Offset(size.width, (size.height / 2)),
                        strokeWidth = height.toPx(),
                        cap = StrokeCap.Round
                    )
                }
                // Called after the Canvas so the segment draws on top; true shows the center
                // marker.
                segment(true)
            }
        }
    )
}
