/*
 * Lets a full-width piece of content be dragged sideways to uncover action buttons laid out behind
 * it on its leading and trailing edges. It measures both action rows and keeps the content's
 * horizontal position in one Animatable, which is driven two ways: the isRevealed flags animate it
 * through an effect, and drag gestures move it with clamping and settle it on release. Callers can
 * pass in their own Animatable to read or control the position, and are told when a drag settles
 * open or closed.
 */
package com.zenletia.zenletia.android.libs

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * When both reveal flags are true, the trailing side wins, because the effect below checks it
 * first.
 */
@Composable
fun SwipeableItem(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isRevealedTrailing: Boolean = false,
    isRevealedLeading: Boolean = false,
    trailingActions: @Composable RowScope.() -> Unit,
    leadingActions: @Composable RowScope.() -> Unit,
    onTrailingOpened: () -> Unit = {},
    onLeadingOpened: () -> Unit = {},
    onTrailingClosed: () -> Unit = {},
    onLeadingClosed: () -> Unit = {},
    offset: Animatable<Float, AnimationVector1D> = remember { Animatable(0f) },
    content: @Composable () -> Unit
) {
    // Both widths are 0 until the first layout pass reports the action rows' sizes. Until then the
    // drag range is zero and a requested reveal animates to 0.
    val trailingActionsWidth: MutableFloatState = remember { mutableFloatStateOf(0.0f) }
    val leadingActionsWidth: MutableFloatState = remember { mutableFloatStateOf(0.0f) }
    val scope = rememberCoroutineScope()

    // The effect is keyed on the measured widths as well as the flags. A reveal requested before
    // measurement therefore reruns once the real width arrives.
    LaunchedEffect(
        isRevealedTrailing,
        isRevealedLeading,
        trailingActionsWidth.floatValue,
        leadingActionsWidth.floatValue
    ) {
        when {
            // A negative offset shifts the content left, uncovering the trailing row at the right
            // edge. For example, a 120 px trailing row gives a target of -120.
            isRevealedTrailing -> offset.animateTo(-trailingActionsWidth.floatValue)
            isRevealedLeading -> offset.animateTo(leadingActionsWidth.floatValue)
            else -> offset.animateTo(0f)
        }
    }

    // The Box takes its minimum intrinsic height. This lets the Surface's fillMaxSize match the
    // item's natural height instead of expanding without bound.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
    ) {
        // The action rows are composed before the Surface, so the Surface is drawn on top and
        // hides them until it is moved.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .onSizeChanged { size ->
                    leadingActionsWidth.floatValue = size.width.toFloat()
                }
                .align(Alignment.CenterStart)
        ) { leadingActions() }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
            modifier = Modifier
                .onSizeChanged { size ->
                    trailingActionsWidth.floatValue = size.width.toFloat()
                }
                .align(Alignment.CenterEnd)
        ) { trailingActions() }
        // The offset lambda reads the Animatable during placement. Drag and animation frames
        // therefore reposition the content without recomposing it.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .offset {
                    IntOffset(
                        x = offset.value.roundToInt(),
                        y = 0
                    )
                }
                .pointerInput(
                    leadingActionsWidth.floatValue,
                    trailingActionsWidth.floatValue,
                    enabled
                ) {
                    // The pointerInput keys restart this block whenever a width or enabled
                    // changes, so the handlers always compare against current widths. When
                    // disabled, no drag is detected, but the reveal flags still move the content.
                    if (enabled) {
                        // Drag the content between the fully revealed trailing and leading positions,
                        // then settle on the nearest side when the gesture ends.
                        detectHorizontalDragGestures(
                            onDragEnd = {
                                scope.launch {
                                    // The release position is compared with half of each revealed
                                    // width. With a 120 px trailing row, releasing at -70 opens it
                                    // (-70 < -60), while releasing at -50 springs back and reports
                                    // the trailing side closed.
                                    val current = offset.value
                                    when {
                                        current < -trailingActionsWidth.floatValue / 2f -> {
                                            offset.animateTo(-trailingActionsWidth.floatValue)
                                            onTrailingOpened()
                                        }
                                        current > leadingActionsWidth.floatValue / 2f -> {
                                            offset.animateTo(leadingActionsWidth.floatValue)
                                            onLeadingOpened()
                                        }
                                        else -> {
                                            offset.animateTo(0f)
                                            // animateTo suspends, so the callbacks fire only after
                                            // the settle animation finishes. Releasing exactly at
                                            // 0 reports nothing.
                                            if (current < 0f) {
                                                onTrailingClosed()
                                            } else if (current > 0f) {
                                                onLeadingClosed()
                                            }
                                        }
                                    }
                                }
                            },
                            onHorizontalDrag = { change, dragAmount ->
                                change.consume()
                                scope.launch {
                                    // Each drag delta is clamped to the range from -trailing width
                                    // to leading width. The content never passes a fully revealed
                                    // position, and a side whose actions have zero width cannot be
                                    // dragged open.
                                    offset.snapTo(
                                        (offset.value + dragAmount).coerceIn(
                                            -trailingActionsWidth.floatValue,
                                            leadingActionsWidth.floatValue
                                        )
                                    )
                                }
                            }
                        )
                    }
                }
        ) { content() }
    }
}
