/*
 * Maps each MapEndpointGroup to an IconPack icon without an else branch, so every group needs an
 * entry. Precipitation uses rain here but weatherMix in the EndpointGroup mapping.
 */
package com.zenletia.zenletia.android.models

import Props.MapEndpointGroup

import androidx.compose.ui.graphics.vector.ImageVector

import icons.IconPack
import icons.airwave
import icons.cloud
import icons.lightning
import icons.rain
import icons.thermostat
import icons.tsunami
import icons.waterDrop
import icons.wind

val MapEndpointGroup.icon: ImageVector
    get() = when (this) {
        MapEndpointGroup.PRECIPITATION -> IconPack.rain
        MapEndpointGroup.TEMPERATURE -> IconPack.thermostat
        MapEndpointGroup.WATER -> IconPack.waterDrop
        MapEndpointGroup.CLOUDS -> IconPack.cloud
        MapEndpointGroup.WIND -> IconPack.wind
        MapEndpointGroup.SEVERE -> IconPack.lightning
        MapEndpointGroup.SEA -> IconPack.tsunami
        MapEndpointGroup.AIR -> IconPack.airwave
    }
