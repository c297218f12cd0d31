/*
 * Maps each EndpointGroup to an IconPack icon, and the when has no else branch. A new group value
 * then fails to compile until it is given an icon here.
 */
package com.zenletia.zenletia.android.models

import Props.EndpointGroup

import androidx.compose.ui.graphics.vector.ImageVector

import icons.IconPack
import icons.airwave
import icons.cloud
import icons.lightning
import icons.thermostat
import icons.waterDrop
import icons.weatherMix
import icons.wind

val EndpointGroup.icon: ImageVector
    get() = when (this) {
        EndpointGroup.TEMPERATURE -> IconPack.thermostat
        EndpointGroup.PRECIPITATION -> IconPack.weatherMix
        EndpointGroup.CLOUDS -> IconPack.cloud
        EndpointGroup.WIND -> IconPack.wind
        EndpointGroup.AIR -> IconPack.airwave
        EndpointGroup.SEVERE -> IconPack.lightning
        EndpointGroup.WATER -> IconPack.waterDrop
    }
