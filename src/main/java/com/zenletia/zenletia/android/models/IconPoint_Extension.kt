/*
 * Turns an IconPoint's z name into an Android drawable resource id, or null when nothing fits,
 * using one of two icon sets. The warm set matches the name, or a shorter hyphen-separated prefix
 * of it, against a fixed list of known names and then looks up the drawable by exact string. The
 * minimal set reads day, night and partly flags out of substrings of the name and walks an ordered
 * chain of weather conditions, where the first match wins. withSky is shared by the minimal
 * branches to choose between a plain, a sun and a moon variant of the same icon.
 */
package com.zenletia.zenletia.android.models

import Attributes.Weather.IconPoint
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.R

/**
 * The default iconSet is evaluated on every call, so callers that omit it get whatever
 * settings.iconSet holds at that moment. The when is used as an expression, so it compiles only
 * while these branches cover every IconSet value; a new enum value needs a branch here.
 */
fun IconPoint.toResource(iconSet: AppSettings.IconSet = settings.iconSet.value): Int? {
    return when (iconSet) {
        AppSettings.IconSet.WARM -> this.toWarmResource()
        AppSettings.IconSet.MINIMAL -> this.toMinimalResource()
    }
}

/**
 * Returns the first drawable found for the longest prefix of z that is both in validZNames and
 * mapped by getResourceIdForName. Returns null if none is found.
 */
private fun IconPoint.toWarmResource(): Int? {
    // Membership is an exact, case-sensitive match, so a name missing from this list is never
    // passed to getResourceIdForName even if that method has a branch for it.
    val validZNames = listOf("clear_day","clear_day-breezy","clear_day-windy","mainly_clear_day","mainly_clear_day-breezy","mainly_clear_day-windy","mostly_clear_day","mostly_clear_day-breezy","mostly_clear_day-windy","partly_clear_day","partly_clear_day-breezy","partly_clear_day-windy","clear_night","clear_night-breezy","clear_night-windy","mainly_clear_night","mainly_clear_night-breezy","mainly_clear_night-windy","mostly_clear_night","mostly_clear_night-breezy","mostly_clear_night-windy","partly_clear_night","partly_clear_night-breezy","partly_clear_night-windy","clear_day_overcast","clear_day_overcast_breezy","clear_day_overcast_windy","clear_day_mainly_cloudy","clear_day_mainly_cloudy_breezy","clear_day_mainly_cloudy_windy","clear_day_mostly_cloudy","clear_day_mostly_cloudy_breezy","clear_day_mostly_cloudy_windy","clear_night_overcast","clear_night_overcast_breezy","clear_night_overcast_windy","clear_night_mainly_cloudy","clear_night_mainly_cloudy_breezy","clear_night_mainly_cloudy_windy","clear_night_mostly_cloudy","clear_night_mostly_cloudy_breezy","clear_night_mostly_cloudy_windy","partly_clear_day-showers","partly_clear_day-showers-breezy","partly_clear_day-showers-windy","partly_clear_night-showers","partly_clear_night-showers-breezy","partly_clear_night-showers-windy","partly_clear_day-drizzle","partly_clear_day-drizzle-breezy","partly_clear_day-drizzle-windy","partly_clear_night-drizzle","partly_clear_night-drizzle-breezy","partly_clear_night-drizzle-windy","partly_clear_day-light_rain","partly_clear_day-light_rain-breezy","partly_clear_day-light_rain-windy","partly_clear_night-light_rain","partly_clear_night-light_rain-breezy","partly_clear_night-light_rain-windy","partly_clear_day-moderate_rain","partly_clear_day-moderate_rain-breezy","partly_clear_day-moderate_rain-windy","partly_clear_night-moderate_rain","partly_clear_night-moderate_rain-breezy","partly_clear_night-moderate_rain-windy","partly_clear_day-heavy_rain","partly_clear_day-heavy_rain-breezy","partly_clear_day-heavy_rain-windy","partly_clear_night-heavy_rain","partly_clear_night-heavy_rain-breezy","partly_clear_night-heavy_rain-windy","partly_clear_day-downpour","partly_clear_day-downpour-breezy","partly_clear_day-downpour-windy","partly_clear_night-downpour","partly_clear_night-downpour-breezy","partly_clear_night-downpour-windy","partly_clear_day-sleet","partly_clear_day-sleet-breezy","partly_clear_day-sleet-windy","partly_clear_night-sleet","partly_clear_night-sleet-breezy","partly_clear_night-sleet-windy","partly_clear_day-hail","partly_clear_day-hail-breezy","partly_clear_day-hail-windy","partly_clear_night-hail","partly_clear_night-hail-breezy","partly_clear_night-hail-windy","partly_clear_day-snow","partly_clear_day-snow-breezy","partly_clear_day-snow-windy","partly_clear_night-snow","partly_clear_night-snow-breezy","partly_clear_night-snow-windy","showers-thunder","drizzle-thunder","light_rain-thunder","moderate_rain-thunder","heavy_rain-thunder","downpour-thunder","partly_cloudy-thunder","mostly_cloudy-thunder","mainly_cloudy-thunder","overcast-thunder","mainly_cloudy","mainly_cloudy-breezy","mainly_cloudy-windy","mostly_cloudy","mostly_cloudy-breezy","mostly_cloudy-windy","partly_cloudy_day","partly_cloudy_day-breezy","partly_cloudy_day-windy","partly_cloudy_night","partly_cloudy_night-breezy","partly_cloudy_night-windy","overcast","overcast-breezy","overcast-windy","showers","showers-breezy","showers-windy","drizzle","drizzle-breezy","drizzle-windy","light_rain","light_rain-breezy","light_rain-windy","moderate_rain","moderate_rain-breezy","moderate_rain-windy","heavy_rain","heavy_rain-breezy","heavy_rain-windy","downpour","downpour-breezy","downpour-windy","light_hail","light_hail-breezy","light_hail-windy","moderate_hail","moderate_hail-breezy","moderate_hail-windy","heavy_hail","heavy_hail-breezy","heavy_hail-windy","light_sleet","light_sleet-breezy","light_sleet-windy","moderate_sleet","moderate_sleet-breezy","moderate_sleet-windy","heavy_sleet","heavy_sleet-breezy","heavy_sleet-windy","light_snow","light_snow-breezy","light_snow-windy","moderate_snow","moderate_snow-breezy","moderate_snow-windy","heavy_snow","heavy_snow-breezy","heavy_snow-windy","fog")

    // Splitting only on '-' keeps underscored words together. For example,
    // "partly_clear_day-light_rain-windy" becomes ["partly_clear_day", "light_rain", "windy"].
    val parts = this.z.split('-')

    // Try the full name first, then drop trailing "-" segments until a known icon matches
    for (i in parts.size downTo 1) {
        // Candidates go from longest to shortest. For the example above they are the full name,
        // then "partly_clear_day-light_rain", then "partly_clear_day". An unknown suffix such as
        // "light_rain-gusty" fails at i=2 and resolves to "light_rain" at i=1. An empty z splits
        // to [""], so its only candidate is "" and the method returns null.
        val candidate = parts.subList(0, i).joinToString("-")

        // A listed name that getResourceIdForName does not map yields 0. takeIf drops that 0, so
        // the loop goes on to a shorter prefix instead of returning an invalid id.
        if (validZNames.contains(candidate)) {
            this.getResourceIdForName(candidate)
                .takeIf { it != 0 }
                ?.let { return it }
        }
    }
    // Reached when no prefix, down to the first segment alone, is both listed and mapped.
    return null
}

/**
 * Maps each hyphenated name to a drawable whose resource name uses underscores, since Android
 * resource names cannot contain hyphens. Some names share a drawable: "fog" uses overcast, and the
 * clear_night_mainly_cloudy names use the clear_night_overcast drawables. Every name is an exact
 * literal, so branch order has no effect. Any other string returns 0, which toWarmResource treats
 * as no icon.
 */
private fun IconPoint.getResourceIdForName(name: String): Int {
    return when (name) {
        "partly_clear_day-moderate_rain-breezy" -> R.drawable.partly_clear_day_moderate_rain_breezy
        "partly_clear_day-heavy_rain-breezy" -> R.drawable.partly_clear_day_heavy_rain_breezy
        "mostly_clear_day" -> R.drawable.mostly_clear_day
        "heavy_rain-thunder" -> R.drawable.heavy_rain_thunder
        "clear_day_overcast_windy" -> R.drawable.clear_day_overcast_windy
        "clear_night_overcast_breezy" -> R.drawable.clear_night_overcast_breezy
        "clear_night_overcast" -> R.drawable.clear_night_overcast
        "partly_clear_night-breezy" -> R.drawable.partly_clear_night_breezy
        "partly_clear_day-drizzle-windy" -> R.drawable.partly_clear_day_drizzle_windy
        "partly_cloudy_day" -> R.drawable.partly_cloudy_day
        "partly_clear_night-snow-breezy" -> R.drawable.partly_clear_night_snow_breezy
        "partly_clear_night-light_rain-breezy" -> R.drawable.partly_clear_night_light_rain_breezy
        "partly_clear_day-downpour-windy" -> R.drawable.partly_clear_day_downpour_windy
        "heavy_sleet" -> R.drawable.heavy_sleet
        "partly_clear_day-hail" -> R.drawable.partly_clear_day_hail
        "partly_clear_day-snow" -> R.drawable.partly_clear_day_snow
        "clear_night_mostly_cloudy_windy" -> R.drawable.clear_night_mostly_cloudy_windy
        "partly_clear_day-breezy" -> R.drawable.partly_clear_day_breezy
        "moderate_sleet-breezy" -> R.drawable.moderate_sleet_breezy
        "moderate_snow-breezy" -> R.drawable.moderate_snow_breezy
        "mainly_cloudy-windy" -> R.drawable.mainly_cloudy_windy
        "clear_day-windy" -> R.drawable.clear_day_windy
        "clear_day_overcast_breezy" -> R.drawable.clear_day_overcast_breezy
        "partly_clear_night-drizzle-breezy" -> R.drawable.partly_clear_night_drizzle_breezy
        "partly_clear_night-sleet" -> R.drawable.partly_clear_night_sleet
        "partly_clear_night-windy" -> R.drawable.partly_clear_night_windy
        "drizzle-thunder" -> R.drawable.drizzle_thunder
        "mainly_clear_night-windy" -> R.drawable.mainly_clear_night_windy
        "partly_clear_night-drizzle" -> R.drawable.partly_clear_night_drizzle
        "moderate_snow-windy" -> R.drawable.moderate_snow_windy
        "light_rain-breezy" -> R.drawable.light_rain_breezy
        "partly_clear_night-heavy_rain-breezy" -> R.drawable.partly_clear_night_heavy_rain_breezy
        "partly_clear_night-showers" -> R.drawable.partly_clear_night_showers
        "clear_day" -> R.drawable.clear_day
        "clear_night" -> R.drawable.clear_night
        "downpour-windy" -> R.drawable.downpour_windy
        "partly_clear_day-hail-windy" -> R.drawable.partly_clear_day_hail_windy
        "partly_cloudy-thunder" -> R.drawable.partly_cloudy_thunder
        "partly_clear_night-heavy_rain" -> R.drawable.partly_clear_night_heavy_rain
        "mainly_cloudy-thunder" -> R.drawable.mainly_cloudy_thunder
        "drizzle-windy" -> R.drawable.drizzle_windy
        "partly_clear_night-hail" -> R.drawable.partly_clear_night_hail
        "partly_clear_night-snow" -> R.drawable.partly_clear_night_snow
        "partly_clear_night-downpour-breezy" -> R.drawable.partly_clear_night_downpour_breezy
        "clear_night-windy" -> R.drawable.clear_night_windy
        "mostly_cloudy-breezy" -> R.drawable.mostly_cloudy_breezy
        "light_snow-breezy" -> R.drawable.light_snow_breezy
        "heavy_rain-breezy" -> R.drawable.heavy_rain_breezy
        "mostly_cloudy-windy" -> R.drawable.mostly_cloudy_windy
        "mainly_clear_day-windy" -> R.drawable.mainly_clear_windy
        "overcast-thunder" -> R.drawable.overcast_thunder
        "partly_clear_day-showers-breezy" -> R.drawable.partly_clear_day_showers_breezy
        "partly_clear_day-drizzle" -> R.drawable.partly_clear_day_drizzle
        "overcast-windy" -> R.drawable.overcast_windy
        "light_rain-thunder" -> R.drawable.light_rain_thunder
        "partly_clear_night-snow-windy" -> R.drawable.partly_clear_night_snow_windy
        "partly_clear_night-hail-breezy" -> R.drawable.partly_clear_night_hail_breezy
        "mainly_clear_day-breezy" -> R.drawable.mainly_clear_breezy
        "partly_clear_day-showers" -> R.drawable.partly_clear_day_showers
        "partly_clear_night-downpour-windy" -> R.drawable.partly_clear_night_downpour_windy
        "moderate_hail-breezy" -> R.drawable.moderate_hail_breezy
        "partly_clear_night-showers-windy" -> R.drawable.partly_clear_night_showers_windy
        "partly_clear_night-sleet-windy" -> R.drawable.partly_clear_night_sleet_windy
        "moderate_rain-windy" -> R.drawable.moderate_rain_windy
        "partly_clear_day-downpour" -> R.drawable.partly_clear_day_downpour
        "moderate_sleet" -> R.drawable.moderate_sleet
        "heavy_snow-windy" -> R.drawable.heavy_snow_windy
        "heavy_snow-breezy" -> R.drawable.heavy_snow_breezy
        "moderate_sleet-windy" -> R.drawable.moderate_sleet_windy
        "light_snow-windy" -> R.drawable.light_snow_windy
        "moderate_hail-windy" -> R.drawable.moderate_hail_windy
        "light_hail" -> R.drawable.light_hail
        "light_rain" -> R.drawable.light_rain
        "light_snow" -> R.drawable.light_snow
        "showers-breezy" -> R.drawable.showers_breezy
        "mainly_cloudy-breezy" -> R.drawable.mainly_cloudy_breezy
        "mainly_clear_night" -> R.drawable.mainly_clear_night
        "clear_day-breezy" -> R.drawable.clear_day_breezy
        "fog" -> R.drawable.overcast
        "partly_clear_day-light_rain" -> R.drawable.partly_clear_day_light_rain
        "partly_clear_day-downpour-breezy" -> R.drawable.partly_clear_day_downpour_breezy
        "partly_clear_day-heavy_rain-windy" -> R.drawable.partly_clear_day_heavy_rain_windy
        "heavy_sleet-breezy" -> R.drawable.heavy_sleet_breezy
        "partly_clear_day-showers-windy" -> R.drawable.partly_clear_day_showers_windy
        "partly_clear_day-light_rain-windy" -> R.drawable.partly_clear_day_light_rain_windy
        "clear_night_overcast_windy" -> R.drawable.clear_night_overcast_windy
        "light_hail-breezy" -> R.drawable.light_hail_breezy
        "mostly_cloudy-thunder" -> R.drawable.mostly_cloudy_thunder
        "mostly_clear_night-breezy" -> R.drawable.mostly_clear_night_breezy
        "clear_day_mainly_cloudy_windy" -> R.drawable.clear_day_mainly_cloudy_windy
        "partly_clear_night-hail-windy" -> R.drawable.partly_clear_night_hail_windy
        "partly_clear_night-showers-breezy" -> R.drawable.partly_clear_night_showers_breezy
        "downpour-thunder" -> R.drawable.downpour_thunder
        "light_sleet-windy" -> R.drawable.light_sleet_windy
        "moderate_rain-thunder" -> R.drawable.moderate_rain_thunder
        "partly_clear_day-snow-breezy" -> R.drawable.partly_clear_day_snow_breezy
        "overcast" -> R.drawable.overcast
        "clear_night-breezy" -> R.drawable.clear_night_breezy
        "heavy_rain-windy" -> R.drawable.heavy_rain_windy
        "mostly_clear_day-breezy" -> R.drawable.mostly_clear_day_breezy
        "partly_clear_night-moderate_rain" -> R.drawable.partly_clear_night_moderate_rain
        "partly_cloudy_day-breezy" -> R.drawable.partly_cloudy_day_breezy
        "light_rain-windy" -> R.drawable.light_rain_windy
        "heavy_hail-windy" -> R.drawable.heavy_hail_windy
        "heavy_hail-breezy" -> R.drawable.heavy_hail_breezy
        "partly_clear_night-downpour" -> R.drawable.partly_clear_night_downpour
        "mainly_clear_day" -> R.drawable.mainly_clear_day
        "showers-thunder" -> R.drawable.showers_thunder
        "light_hail-windy" -> R.drawable.light_hail_windy
        "clear_day_overcast" -> R.drawable.clear_day_overcast
        "clear_night_mostly_cloudy_breezy" -> R.drawable.clear_night_mostly_cloudy_breezy
        "clear_day_mostly_cloudy_breezy" -> R.drawable.clear_day_mostly_cloudy_breezy
        "showers-windy" -> R.drawable.showers_windy
        "heavy_sleet-windy" -> R.drawable.heavy_sleet_windy
        "partly_cloudy_night-breezy" -> R.drawable.partly_cloudy_night_breezy
        "mainly_clear_night-breezy" -> R.drawable.mainly_clear_night_breezy
        "partly_clear_day-sleet-breezy" -> R.drawable.partly_clear_day_sleet_breezy
        "mostly_clear_night-windy" -> R.drawable.mostly_clear_night_windy
        "clear_day_mostly_cloudy_windy" -> R.drawable.clear_day_mostly_cloudy_windy
        "downpour-breezy" -> R.drawable.downpour_breezy
        "partly_clear_day-moderate_rain" -> R.drawable.partly_clear_day_moderate_rain
        "clear_night_mostly_cloudy" -> R.drawable.clear_night_mostly_cloudy
        "mostly_clear_night" -> R.drawable.mostly_clear_night
        "partly_clear_night-moderate_rain-windy" -> R.drawable.partly_clear_night_moderate_rain_windy
        "heavy_hail" -> R.drawable.heavy_hail
        "heavy_rain" -> R.drawable.heavy_rain
        "heavy_snow" -> R.drawable.heavy_snow
        "partly_clear_night" -> R.drawable.partly_clear_night
        "light_sleet-breezy" -> R.drawable.light_sleet_breezy
        "partly_cloudy_day-windy" -> R.drawable.partly_cloudy_day_windy
        "downpour" -> R.drawable.downpour
        "clear_night_mainly_cloudy" -> R.drawable.clear_night_overcast
        "partly_clear_day-sleet" -> R.drawable.partly_clear_day_sleet
        "partly_clear_day-drizzle-breezy" -> R.drawable.partly_clear_day_drizzle_breezy
        "partly_clear_day-windy" -> R.drawable.partly_clear_day_windy
        "partly_clear_night-heavy_rain-windy" -> R.drawable.partly_clear_night_heavy_rain_windy
        "partly_clear_night-moderate_rain-breezy" -> R.drawable.partly_clear_night_moderate_rain_breezy
        "mostly_clear_day-windy" -> R.drawable.mostly_clear_day_windy
        "partly_clear_day-heavy_rain" -> R.drawable.partly_clear_day_heavy_rain
        "partly_clear_day" -> R.drawable.partly_clear_day
        "partly_clear_night-sleet-breezy" -> R.drawable.partly_clear_night_sleet_breezy
        "partly_clear_day-hail-breezy" -> R.drawable.partly_clear_day_hail_breezy
        "partly_clear_night-light_rain" -> R.drawable.partly_clear_night_light_rain
        "partly_clear_night-light_rain-windy" -> R.drawable.partly_clear_night_light_rain_windy
        "overcast-breezy" -> R.drawable.overcast_breezy
        "clear_night_mainly_cloudy_breezy" -> R.drawable.clear_night_overcast_breezy
        "partly_clear_day-light_rain-breezy" -> R.drawable.partly_clear_day_light_rain_breezy
        "clear_night_mainly_cloudy_windy" -> R.drawable.clear_night_overcast_windy
        "clear_day_mainly_cloudy_breezy" -> R.drawable.clear_day_mainly_cloudy
        "partly_clear_night-drizzle-windy" -> R.drawable.partly_clear_night_drizzle_windy
        "clear_day_mostly_cloudy" -> R.drawable.clear_day_mostly_cloudy
        "partly_clear_day-sleet-windy" -> R.drawable.partly_clear_day_sleet_windy
        "mostly_cloudy" -> R.drawable.mostly_cloudy
        "partly_clear_day-moderate_rain-windy" -> R.drawable.partly_clear_day_moderate_rain_windy
        "drizzle" -> R.drawable.drizzle
        "clear_day_mainly_cloudy" -> R.drawable.clear_day_mainly_cloudy
        "partly_clear_day-snow-windy" -> R.drawable.partly_clear_day_snow_windy
        "mainly_cloudy" -> R.drawable.mainly_cloudy
        "moderate_hail" -> R.drawable.moderate_hail
        "partly_cloudy_night" -> R.drawable.partly_cloudy_night
        "moderate_rain" -> R.drawable.moderate_rain
        "moderate_snow" -> R.drawable.moderate_snow
        "showers" -> R.drawable.showers
        "drizzle-breezy" -> R.drawable.drizzle_breezy
        "light_sleet" -> R.drawable.light_sleet
        "partly_cloudy_night-windy" -> R.drawable.partly_cloudy_night_windy
        "moderate_rain-breezy" -> R.drawable.moderate_rain_breezy
        else -> 0
    }
}

/**
 * Classifies z by substring and prefix tests in a fixed priority: precipitation first, then
 * thunder, fog, cloud, wind and finally the sky-only names. Because the first matching branch
 * wins, moving a branch changes the icon for every name that matches more than one test.
 */
private fun IconPoint.toMinimalResource(): Int? {
    // Lowercasing makes all of the tests below case-insensitive. The local val shadows the
    // receiver's z for the rest of the function.
    val z = z.lowercase()

    // ---- extract flags from the z name ----
    val isDay = "_day" in z
    // Both flags are plain substring tests, so "clear_day_overcast" and "mostly_clear_day" set
    // isDay. Names such as "overcast" or "partly_cloudy-thunder" set neither flag.
    val isNight = "_night" in z
    // Only these four prefixes count as partly, so "mostly_clear_day-showers" is not partly even
    // though isDay is true. The check also needs an underscore: "partly_cloudy-thunder" starts
    // with "partly_cloudy-", not "partly_cloudy_", so isPartly is false for it.
    val isPartly = z.startsWith("partly_clear_") ||
            z.startsWith("partly_cloudy_") ||
            z.startsWith("clear_day_") ||
            z.startsWith("clear_night_")

    // ---- base conditions (warm → minimal) ----
    return when {
        // Rain
        "showers" in z || "drizzle" in z -> {
            // This branch comes before thunder, so "showers-thunder" and "drizzle-thunder" get a
            // drizzle icon rather than lightning. For example, "partly_clear_night-showers" has
            // isPartly and isNight set, so withSky returns the moon variant.
            withSky(isPartly, isDay, isNight,
                base = R.drawable.climaicon_cloud_drizzle_alt,
                day = R.drawable.climaicon_cloud_drizzle_sun_alt,
                night = R.drawable.climaicon_cloud_drizzle_moon_alt
            )
        }

        "light_rain" in z -> {
            // The drizzle check runs first, so this branch only sees names without "showers" or
            // "drizzle". "light_rain-thunder" lands here and gets a rain icon.
            withSky(isPartly, isDay, isNight,
                base = R.drawable.climaicon_cloud_rain_alt,
                day = R.drawable.climaicon_cloud_rain_sun_alt,
                night = R.drawable.climaicon_cloud_rain_moon_alt
            )
        }

        "moderate_rain" in z -> {
            // Moderate rain uses the non-alt drizzle drawables, while showers and drizzle above
            // use the alt ones. Changing either branch's icons changes how the two look apart.
            withSky(isPartly, isDay, isNight,
                base = R.drawable.climaicon_cloud_drizzle,
                day = R.drawable.climaicon_cloud_drizzle_sun,
                night = R.drawable.climaicon_cloud_drizzle_moon
            )
        }

        "heavy_rain" in z || "downpour" in z -> {
            // Heavy rain and downpour share one icon set, and "heavy_rain-thunder" and
            // "downpour-thunder" are caught here before the thunder branch.
            withSky(isPartly, isDay, isNight,
                base = R.drawable.climaicon_cloud_rain,
                day = R.drawable.climaicon_cloud_rain_sun,
                night = R.drawable.climaicon_cloud_rain_moon
            )
        }

        // Hail / sleet
        "sleet" in z || "hail" in z -> {
            // Sleet and hail share the hail icons and are checked before snow. A name containing
            // both "sleet" and "snow" would therefore get a hail icon.
            withSky(isPartly, isDay, isNight,
                base = R.drawable.climaicon_cloud_hail,
                day = R.drawable.climaicon_cloud_hail_sun,
                night = R.drawable.climaicon_cloud_hail_moon
            )
        }

        // Snow
        "snow" in z -> {
            // Only heavy snow gets the alt set. "light_snow" and "moderate_snow" both fall to the
            // else branch and look the same.
            if ("heavy_snow" in z) {
                withSky(isPartly, isDay, isNight,
                    base = R.drawable.climaicon_cloud_snow_alt,
                    day = R.drawable.climaicon_cloud_snow_sun_alt,
                    night = R.drawable.climaicon_cloud_snow_moon_alt
                )
            } else {
                withSky(isPartly, isDay, isNight,
                    base = R.drawable.climaicon_cloud_snow,
                    day = R.drawable.climaicon_cloud_snow_sun,
                    night = R.drawable.climaicon_cloud_snow_moon
                )
            }
        }

        // Thunder
        "thunder" in z -> {
            // Reached only by thunder names without a precipitation word, such as
            // "overcast-thunder" or "partly_cloudy-thunder". For "partly_cloudy-thunder", isPartly
            // and isDay are both false, so it gets the plain lightning icon.
            when {
                isPartly && isDay -> R.drawable.climaicon_cloud_lightning_sun
                isPartly && isNight -> R.drawable.climaicon_cloud_lightning_moon
                else -> R.drawable.climaicon_cloud_lightning
            }
        }

        // Fog
        "fog" in z -> R.drawable.climaicon_cloud_fog

        // Cloudy
        z.startsWith("mainly_cloudy") || z.startsWith("mostly_cloudy") -> {
            // This check precedes the windy branch, so "mostly_cloudy-windy" and
            // "mainly_cloudy-breezy" get the plain cloud. Names like "partly_cloudy_day" do not
            // start with these prefixes and go further down.
            R.drawable.climaicon_cloud
        }

        // Windy
        "windy" in z -> {
            // Unlike withSky, this branch tests only isDay or isNight and not isPartly.
            // "clear_day-windy" and "mostly_clear_night-windy" therefore get the sun or moon wind
            // icon, while "overcast-windy" gets the plain one. Breezy names do not match here and
            // fall through to the sky-based branches below.
            when {
                isDay -> R.drawable.climaicon_cloud_wind_sun
                isNight -> R.drawable.climaicon_cloud_wind_moon
                else -> R.drawable.climaicon_cloud_wind
            }
        }

        // Partly clear
        z.startsWith("partly_clear_day") -> R.drawable.climaicon_cloud_sun
        // Precipitation and wind were handled above, so only plain and breezy partly-clear names
        // reach these two checks. For example, "partly_clear_night-breezy" becomes
        // climaicon_cloud_moon.
        z.startsWith("partly_clear_night") -> R.drawable.climaicon_cloud_moon

        // Partly cloudy names share the same cloud-with-sun and cloud-with-moon icons as partly
        // clear ones.
        z.startsWith("partly_cloudy_day") -> R.drawable.climaicon_cloud_sun
        z.startsWith("partly_cloudy_night") -> R.drawable.climaicon_cloud_moon

        // Stacked overcast/cloud layers
        z.startsWith("clear_day_overcast") || z.startsWith("clear_day_mainly_cloudy") || z.startsWith("clear_day_mostly_cloudy") -> {
            // These layered names also start with "clear_day" or "clear_night", so this branch
            // must stay before the purely clear branch below. Otherwise "clear_day_overcast" would
            // get a plain sun instead of cloud_sun.
            R.drawable.climaicon_cloud_sun
        }
        z.startsWith("clear_night_overcast") || z.startsWith("clear_night_mainly_cloudy") || z.startsWith("clear_night_mostly_cloudy") -> {
            R.drawable.climaicon_cloud_moon
        }

        // Purely clear
        z.startsWith("clear_day") || z.startsWith("mainly_clear_day") || z.startsWith("mostly_clear_day") -> {
            // This covers the clear, mainly clear and mostly clear day names along with their
            // breezy forms. For example, "mainly_clear_day-breezy" becomes climaicon_sun.
            R.drawable.climaicon_sun
        }
        z.startsWith("clear_night") || z.startsWith("mainly_clear_night") || z.startsWith("mostly_clear_night") -> {
            // The night counterpart of the branch above. After it, names starting with "overcast"
            // get the plain cloud. Anything still unmatched, including an empty z, returns null.
            R.drawable.climaicon_moon
        }

        // Fallback
        z.startsWith("overcast") -> R.drawable.climaicon_cloud

        else -> null
    }
}

/**
 * A sun or moon variant is used only when the name is partly and carries the matching time flag.
 * Otherwise the base icon is used, so "mostly_clear_day-drizzle" gets the plain drizzle icon. If a
 * name set both isDay and isNight, the day variant would win because it is checked first.
 */
private fun withSky(
    isPartly: Boolean,
    isDay: Boolean,
    isNight: Boolean,
    base: Int,
    day: Int,
    night: Int
): Int {
    return when {
        isPartly && isDay -> day
        isPartly && isNight -> night
        else -> base
    }
}
