package Attributes.Weather

import Props.Levels.WIntensity

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Conditions.Unclear
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Attributes.Time.Timeframe.isDark
import zenletia.zenletia.Attributes.Time.Timeframe.isNighttime

import kotlinx.serialization.Serializable

import varStrings.BLANK

/**
 * The icon of a set of conditions, by name: [x] names what the conditions show, e.g.
 * "partly_clear-light_rain" or "overcast-thunder"; [z] adds the time of day and the wind, e.g.
 * "partly_clear_night-light_rain-windy". Parts are joined with "-".
 */
@Serializable
class IconPoint(val x: String, val z: String) {
    /**
     * Only exact conditions count; families alone have no icon. [hour] tells day from night: darkness and the night's timeframes give the night icons,
     * anything else, or none, the day's.
     */
    constructor(conditions: List<Conditional>, airs: List<Air>, hour: Timeframe? = null) : this(
        x = iconOf(conditions.filterIsInstance<Condition>(), null),
        z = iconOf(conditions.filterIsInstance<Condition>(), hour?.let { if (it.isDark() || it.isNighttime()) "_night" else "_day" } ?: "_day")
            .let { icon -> windOf(conditions.filterIsInstance<Condition>(), airs)?.let { "$icon-$it" } ?: icon }
    )

    companion object {
        /**
         * The sky (the highest-ranked clear or cloudy condition) with the precipitation under it;
         * thunder joins either, and other storms and obscured skies stand alone. Only clear skies
         * and partly cloudy ones take [time]; a clear sky under precipitation shows as partly
         * clear. Blank without conditions.
         */
        private fun iconOf(conditions: List<Condition>, time: String?): String {
            val sky = conditions.filter { it is Clear || it is Cloudy }.maxByOrNull { it.iconPriority }
            val precipitation = conditions.filterIsInstance<Precipitation>().maxByOrNull { it.iconPriority }
            val storm = conditions.filterIsInstance<Storm>().maxByOrNull { it.iconPriority }
            val unclear = conditions.filterIsInstance<Unclear>().maxByOrNull { it.iconPriority }
            val isClearSky = sky?.icon?.endsWith("clear") == true

            return when {
                storm?.kind == SKind.THUNDER -> {
                    // A clear sky has no thunder icon of its own; it shows its thinnest clouds.
                    "${precipitation?.icon ?: if (sky == null || isClearSky) "partly_cloudy" else sky.icon}-thunder"
                }
                storm != null -> storm.icon
                precipitation != null -> {
                    // Under a clear sky, snow, sleet and hail go without their intensity.
                    if (isClearSky) "partly_clear${time ?: String.BLANK}-${precipitation.icon.replace(Regex("^(light|moderate|heavy)_(?=snow|sleet|hail)"), String.BLANK)}" else precipitation.icon
                }
                unclear != null -> unclear.icon
                sky != null -> {
                    if (isClearSky || sky.icon == "partly_cloudy") "${sky.icon}${time ?: String.BLANK}" else sky.icon
                }
                else -> String.BLANK
            }
        }

        /**
         * "windy" from WIND up, "breezy" from BREEZE up, for skies and precipitation only; null
         * otherwise or without a movement.
         */
        private fun windOf(conditions: List<Condition>, airs: List<Air>): String? {
            if (conditions.any { it is Storm || it is Unclear }) return null
            val movement = airs.mapNotNull { it.movement }.maxOrNull() ?: return null

            return when {
                movement >= WIntensity.WIND -> "windy"
                movement >= WIntensity.BREEZE -> "breezy"
                else -> null
            }
        }
    }
}
