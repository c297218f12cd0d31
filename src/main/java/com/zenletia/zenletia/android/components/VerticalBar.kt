/*
 * Draws one bar whose height animates toward the given value and which briefly pops in scale when
 * it becomes selected. A height change is smoothed by animateDpAsState. The scale lives in a
 * remembered Animatable and is driven by a LaunchedEffect keyed on isSelected. A selected bar is
 * filled with the theme's accent color instead of color.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.accent

@Composable
fun VerticalBar(
    height: Dp,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    width: Dp = 24.dp,
    maxHeight: Dp = 200.dp,
    cornerRadius: Dp = 2.dp,
) {
    // Each new height target continues from the current animated value, so the bar glides rather
    // than jumps, even if the target changes mid-animation.
    val animatedHeight by animateDpAsState(
        targetValue = height,
        label = "VerticalBarHeightAnimation",
    )

    // Pop animation
    val animatedScale = remember { Animatable(1f) }

    // A change in isSelected cancels any running pop and restarts this block; remember keeps the
    // Animatable, so the scale survives recomposition.
    LaunchedEffect(isSelected) {
        if (isSelected) {
            // animateTo suspends until the spring settles, so the overshoot to 1.1 finishes before
            // the return to 1 begins.
            animatedScale.animateTo(
                targetValue = 1.1f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessLow,
                ),
            )
            animatedScale.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioLowBouncy,
                    stiffness = Spring.StiffnessLow,
                ),
            )
        } else {
            // This skips the animation when the scale already rests at 1, as it does for a bar
            // that starts unselected.
            if (animatedScale.value != 1f) {
                animatedScale.animateTo(
                    targetValue = 1f,
                    animationSpec = spring(stiffness = Spring.StiffnessMedium),
                )
            }
        }
    }

    // Scale is a draw-layer transform, so the pop enlarges the drawn bar without changing its
    // layout size or moving its neighbours; the clip rounds only the top two corners.
    Box(
        modifier = modifier
            .scale(animatedScale.value)
            .height(animatedHeight)
            .width(width)
            .clip(RoundedCornerShape(cornerRadius, cornerRadius, 0.dp, 0.dp))
            .background(
                if (isSelected) MaterialTheme.colorScheme.accent else color,
            ),
    )
}
