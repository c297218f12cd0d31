package com.zenletia.zenletia.android

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Function forms of the scheme's accent and red colours (MinimalTheme.kt).
 */
@Composable
fun ColorScheme.getAccent(): Color = accent

@Composable
fun ColorScheme.getOnAccent(): Color = onAccent

@Composable
fun ColorScheme.getRed(): Color = red
