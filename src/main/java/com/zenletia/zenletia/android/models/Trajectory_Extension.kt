/*
 * Chooses the colour and arrow icon for a Trajectory. isIncreasing is checked first, so it wins if
 * both flags are true.
 */
package com.zenletia.zenletia.android.models

import Analytics.Pattern.Trajectory

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.zenletia.zenletia.android.libs.negative
import com.zenletia.zenletia.android.libs.positive

import icons.IconPack
import icons.arrowDown
import icons.arrowUp

/**
 * The getter is composable because the fallback reads MaterialTheme, so it can only be read during
 * composition.
 */
@get:Composable
val Trajectory.color: Color
    get() = when {
        isIncreasing -> Color.positive
        isDecreasing -> Color.negative
        else -> MaterialTheme.colorScheme.onSurface
    }

val Trajectory.iconDirection: ImageVector?
    get() = when {
        isIncreasing -> IconPack.arrowUp
        isDecreasing -> IconPack.arrowDown
        else -> null
    }
