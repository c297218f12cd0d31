/*
 * Resolves which cloud geometry an icon point's drawable uses, for the minimal icon set only, and
 * supplies a themed context for drawing the cloud outline. Icon points are mapped to drawables
 * through toResource, and the drawable ID is then matched to a ClimaiconCloudBody. Any other icon
 * set, an unmatched drawable or a null ID yields null.
 */
package com.zenletia.zenletia.android.libs.helpers

import Attributes.Weather.IconPoint

import android.content.Context
import android.view.ContextThemeWrapper

import androidx.annotation.DrawableRes

import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.models.toResource

/**
 * Wraps the context in the Climaicon cloud outline theme that matches the
 * background brightness.
 */
internal fun climaiconOutlineContext(
    baseContext: Context,
    isDarkBackground: Boolean,
): Context {
    // Dark backgrounds get the dark outline style, and all others get the light one.
    val styleResId =
        if (isDarkBackground) R.style.ClimaiconCloudOutlineDark
        else R.style.ClimaiconCloudOutlineLight

    return ContextThemeWrapper(baseContext, styleResId)
}

/**
 * The default icon set is read from settings on each call, since Kotlin evaluates default
 * arguments per call.
 */
internal fun IconPoint.climaiconGeometry(
    iconSet: AppSettings.IconSet = settings.iconSet.value,
): ClimaiconGeometry? {
    return climaiconGeometryForResource(toResource(iconSet), iconSet)
}

/**
 * The plain sun has no cloud body and gets null geometry, so this check singles it out within the
 * minimal set.
 */
internal fun IconPoint.isStandaloneClimaiconSun(
    iconSet: AppSettings.IconSet = settings.iconSet.value,
): Boolean {
    return iconSet == AppSettings.IconSet.MINIMAL && toResource(iconSet) == R.drawable.climaicon_sun
}

internal fun climaiconGeometryForResource(
    @DrawableRes resourceId: Int?,
    iconSet: AppSettings.IconSet,
): ClimaiconGeometry? {
    // Checked first, so other icon sets get null whatever the drawable.
    if (iconSet != AppSettings.IconSet.MINIMAL) return null

    // A null resourceId matches no listed ID and reaches else.
    return when (resourceId) {
        R.drawable.climaicon_cloud -> ClimaiconCloudBody.STANDARD
        R.drawable.climaicon_cloud_sun,
        R.drawable.climaicon_cloud_moon,
        -> ClimaiconCloudBody.SKY
        R.drawable.climaicon_cloud_drizzle,
        R.drawable.climaicon_cloud_drizzle_alt,
        R.drawable.climaicon_cloud_rain,
        R.drawable.climaicon_cloud_rain_alt,
        R.drawable.climaicon_cloud_hail,
        R.drawable.climaicon_cloud_snow,
        R.drawable.climaicon_cloud_snow_alt,
        R.drawable.climaicon_cloud_lightning,
        -> ClimaiconCloudBody.PRECIPITATION
        // Every sun and moon precipitation variant shares one body, while their plain counterparts
        // use PRECIPITATION.
        R.drawable.climaicon_cloud_drizzle_sun,
        R.drawable.climaicon_cloud_drizzle_sun_alt,
        R.drawable.climaicon_cloud_drizzle_moon,
        R.drawable.climaicon_cloud_drizzle_moon_alt,
        R.drawable.climaicon_cloud_rain_sun,
        R.drawable.climaicon_cloud_rain_sun_alt,
        R.drawable.climaicon_cloud_rain_moon,
        R.drawable.climaicon_cloud_rain_moon_alt,
        R.drawable.climaicon_cloud_hail_sun,
        R.drawable.climaicon_cloud_hail_moon,
        R.drawable.climaicon_cloud_snow_sun,
        R.drawable.climaicon_cloud_snow_sun_alt,
        R.drawable.climaicon_cloud_snow_moon,
        R.drawable.climaicon_cloud_snow_moon_alt,
        R.drawable.climaicon_cloud_lightning_sun,
        R.drawable.climaicon_cloud_lightning_moon,
        -> ClimaiconCloudBody.SKY_PRECIPITATION
        R.drawable.climaicon_cloud_fog -> ClimaiconCloudBody.FOG
        R.drawable.climaicon_cloud_wind -> ClimaiconCloudBody.WIND
        R.drawable.climaicon_cloud_wind_sun,
        R.drawable.climaicon_cloud_wind_moon,
        -> ClimaiconCloudBody.SKY_WIND
        else -> null
    }?.geometry
}
