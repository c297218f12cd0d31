/*
 * Grades gust strength into five ordered levels and maps each level to localized text. The
 * companion get works in mph. When given a sustained wind speed, it grades how far the gust
 * exceeds that wind; otherwise it grades the raw gust speed on a separate scale. The chosen
 * constant then feeds summary, addendum and isNoteworthy, whose comparisons follow declaration
 * order.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Unit.Speed
import kotlinx.serialization.Serializable
import varStrings.localizationProvider

@Serializable
enum class GIntensity: Level {
    NONE, LIGHT, MODERATE, STRONG, SEVERE;
    companion object {
        fun get(gustSpeed: SpeedPoint, windSpeed: SpeedPoint? = null): GIntensity {
            val g = SpeedPoint.getValueInPreferredUnit(gustSpeed.dec, preferredUnit = Speed.mph)
            // Both branches of this block return, so the raw-gust scale below is reached only when
            // windSpeed is null.
            windSpeed?.let {
                val c = SpeedPoint.getValueInPreferredUnit(windSpeed.dec, preferredUnit = Speed.mph)
                if (g > c) {
                    // Example: a 30 mph gust over a 10 mph wind gives a delta of 20, which is
                    // STRONG; the same gust with no wind given reaches the raw scale and is
                    // MODERATE.
                    val delta: Double = g - c

                    if (delta < 1) return NONE // 0-1
                    if (delta <= 5.0) return LIGHT // 1-5
                    if (delta <= 15.0) return MODERATE // 5-15
                    if (delta <= 25.0) return STRONG // 15-25
                    return SEVERE // more than 25

                }
                else {
                    // A gust at or below the sustained wind has no excess and counts as NONE.
                    return NONE
                }
            }
            if (g <= 0) return NONE
            // Raw gusts under 5 mph, including zero and negative values, count as NONE.
            if (g < 5) return NONE
            if (g <= 15) return LIGHT
            if (g <= 25) return MODERATE
            if (g <= 40) return STRONG

            return SEVERE

        }
    }

    override val isZeroOrUnknown: Boolean get() {
        return this == NONE
    }

    override val firstNegativeMax: Level
        get() = STRONG

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when(this){
            NONE -> "none"
            LIGHT -> "light"
            MODERATE -> "moderate"
            STRONG -> "strong"
            SEVERE -> "severe"
        })

    override fun addendum(endpoint: Endpoint?): String {
        return localizationProvider.getString(when(this){
            NONE -> "gintensity_none_description"
            LIGHT -> "gintensity_light_description"
            MODERATE -> "gintensity_moderate_description"
            STRONG -> "gintensity_strong_description"
            SEVERE -> "gintensity_severe_description"
        })
    }

    override fun summary(endpoint: Endpoint?): String {
        return localizationProvider.getString(when(this){
            NONE -> "gust_none"
            LIGHT -> "gust_light"
            MODERATE -> "gust_moderate"
            STRONG -> "gust_strong"
            SEVERE -> "gust_severe"
        })

    }

    /**
     * Strict mode flags STRONG and SEVERE, the same point that firstNegativeMax names; non-strict
     * mode also flags MODERATE.
     */
    override fun isNoteworthy(strict: Boolean): Boolean {
        return if (strict) {
            this >= STRONG
        }
        else {
            this >= MODERATE
        }
    }
}
