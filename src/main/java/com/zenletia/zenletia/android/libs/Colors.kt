/*
 * Named theme colors as Color.Companion properties: Purple is fixed, and the rest are composable
 * and read MaterialTheme.colorScheme, with settings.inDarkMode choosing the tone each time a
 * getter runs.
 */
package com.zenletia.zenletia.android.libs

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.green
import com.zenletia.zenletia.android.red

/**
 * Parsed from hex on every read.
 */
val Color.Companion.Purple: Color
	get() = fromHex("800080")

val Color.Companion.positive: Color
	@Composable
	get() = MaterialTheme.colorScheme.green

val Color.Companion.negative: Color
	@Composable
	get() = MaterialTheme.colorScheme.red

/**
 * Cards sit one step above the lowest container tone in dark mode and on the lowest tone in light
 * mode.
 */
val Color.Companion.Card: Color
	@Composable
	get() = if (settings.inDarkMode) MaterialTheme.colorScheme.surfaceContainerLow else MaterialTheme.colorScheme.surfaceContainerLowest

/**
 * In dark mode the four container steps are mirrored, so Highest reads the lowest tone and Lowest
 * the highest.
 */
val Color.Companion.SurfaceContainerHighest: Color
	@Composable
	get() = if (settings.inDarkMode) MaterialTheme.colorScheme.surfaceContainerLowest else MaterialTheme.colorScheme.surfaceContainerHighest

val Color.Companion.SurfaceContainerHigh: Color
	@Composable
	get() = if (settings.inDarkMode) MaterialTheme.colorScheme.surfaceContainerLow else MaterialTheme.colorScheme.surfaceContainerHigh

val Color.Companion.SurfaceContainerLow: Color
	@Composable
	get() = if (settings.inDarkMode) MaterialTheme.colorScheme.surfaceContainerHigh else MaterialTheme.colorScheme.surfaceContainerLow

val Color.Companion.SurfaceContainerLowest: Color
	@Composable
	get() = if (settings.inDarkMode) MaterialTheme.colorScheme.surfaceContainerHighest else MaterialTheme.colorScheme.surfaceContainerLowest

/**
 * Light mode uses surfaceVariant instead of surface.
 */
val Color.Companion.Surface: Color
	@Composable
	get() = if (settings.inDarkMode) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.surfaceVariant
