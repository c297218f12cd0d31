/*
 * Two HorizontalDivider wrappers, both coloured with the theme's surfaceDim by default: one takes
 * a nullable modifier and alpha, the other a width fraction.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun HDivider(
    modifier: Modifier? = Modifier,
    color: Color = MaterialTheme.colorScheme.surfaceDim,
    alpha: Float? = null,
) {
    // A null modifier falls back to a plain Modifier and a null alpha to fully opaque. A given
    // alpha replaces the colour's own alpha rather than multiplying it.
    HorizontalDivider(
        modifier = modifier ?: Modifier,
        color = color.copy(alpha = alpha ?: 1f),
    )
}

/**
 * A divider spanning the given fraction of the available width, e.g. 0.5f for half.
 */
@Composable
fun HDivider(
    fraction: Float,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.surfaceDim,
) {
    // fillMaxWidth is chained after the caller's modifier, so the fraction applies to the space
    // left by the caller's modifiers.
    HorizontalDivider(
        modifier = modifier.fillMaxWidth(fraction),
        color = color,
    )
}
