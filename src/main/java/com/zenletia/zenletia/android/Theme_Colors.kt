package com.zenletia.zenletia.android

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The accent colours of the given scheme, as functions for the components that pass the scheme.
 */
@Composable
fun getAccent(scheme: ColorScheme): Color = scheme.accent

@Composable
fun getOnAccent(scheme: ColorScheme): Color = scheme.onAccent
