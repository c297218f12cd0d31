/*
 * Color helpers for Compose: channel-wise darkening and lightening, conversion from the library
 * color type, hex parsing and random opaque colors.
 */
package com.zenletia.zenletia.android.libs

import androidx.compose.ui.graphics.Color
import kotlin.random.Random
import libs.Color as LibColor

fun Color.darker(factor: Float = 0.85f) = Color(
    red = red * factor,
    green = green * factor,
    blue = blue * factor,
    alpha = alpha
)

/**
 * Moves each channel toward 1 by factor, so 0.2 becomes 0.88 at the default; alpha is kept as is.
 */
fun Color.lighter(factor: Float = 0.85f) = Color(
    red = red + (1f - red) * factor,
    green = green + (1f - green) * factor,
    blue = blue + (1f - blue) * factor,
    alpha = alpha
)

fun LibColor.toCompose(): Color = Color(
    red = red,
    green = green,
    blue = blue,
    alpha = alpha
)

/**
 * Six digits get full alpha and eight are read as ARGB; any other length or non-hex text gives
 * Color.Unspecified.
 */
fun Color.Companion.fromHex(hex: String): Color = hex
	.removePrefix("#")
	.let {
		when (it.length) {
			6 -> it.toIntOrNull(16)?.let { rgb -> rgb or 0xFF000000.toInt() }
			// ARGB: parsed as Long so that alpha values >= 0x80 don't overflow Int
			8 -> it.toLongOrNull(16)?.toInt()
			else -> null
		}
	}?.let { Color(it) }
	?: Color.Unspecified

fun Color.Companion.random(): Color = Color(
    red = Random.nextInt(256),
    green = Random.nextInt(256),
    blue = Random.nextInt(256),
    alpha = 255
)
