package com.zenletia.zenletia.android.libs

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The theme's own container roles, read as they are in both modes (unlike SurfaceContainerLow and
 * SurfaceContainerLowest in Colors.kt, which swap roles in dark mode).
 */
val Color.Companion.surfaceContainerLow: Color
    @Composable
    get() = MaterialTheme.colorScheme.surfaceContainerLow

val Color.Companion.surfaceContainerLowest: Color
    @Composable
    get() = MaterialTheme.colorScheme.surfaceContainerLowest
