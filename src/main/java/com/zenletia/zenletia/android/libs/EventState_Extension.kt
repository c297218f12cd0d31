/*
 * Gives each EventState a fill and a content color; the when is exhaustive, so a new state must be
 * mapped here.
 */
package com.zenletia.zenletia.android.libs

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.zenletia.zenletia.android.red
import libs.Enums.EventState

val EventState.background: Color
    @Composable
    get() = when (this) {
        // Neutral has no fill, so its text uses the theme onSurface; every other state puts white
        // over a solid fill.
        EventState.NEUTRAL -> Color.Transparent
        EventState.IMMINENT -> Color.Blue
        EventState.LIVE -> MaterialTheme.colorScheme.red
        EventState.WARNING -> MaterialTheme.colorScheme.red
    }

val EventState.foreground: Color
    @Composable
    get() = when (this) {
        EventState.NEUTRAL -> MaterialTheme.colorScheme.onSurface
        EventState.IMMINENT -> Color.White
        EventState.LIVE -> Color.White
        EventState.WARNING -> Color.White
    }
