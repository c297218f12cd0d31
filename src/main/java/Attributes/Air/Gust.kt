/*
 * Classifies a gust by how far gust speed exceeds wind speed once both are in mph, returning null
 * when no gust speed is given or the excess is under 1 mph.
 */
package Attributes.Air

import Props.Endpoint
import Props.Levels.GIntensity

import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Unit

import kotlinx.serialization.Serializable

@Serializable
data class Gust(val intensity: GIntensity = GIntensity.NONE) {
    companion object {
        fun equalToWhen(windSpeed: SpeedPoint, gustSpeed: SpeedPoint? = null): Gust? {
            if (gustSpeed != null) {
                // Both speeds are rebuilt in mph so that the fixed thresholds below apply whatever
                // unit the inputs used.
                val gust = SpeedPoint(Endpoint.WIND_GUST, SpeedPoint.getValueInPreferredUnit(gustSpeed.dec, preferredUnit = Speed.mph), Unit.SpeedUnit(Speed.mph)).dec
                val wind = SpeedPoint(Endpoint.WIND_SPEED, SpeedPoint.getValueInPreferredUnit(windSpeed.dec, preferredUnit = Speed.mph), Unit.SpeedUnit(Speed.mph)).dec
                if (gust > wind) {
                    val speedDifference = gust - wind
                    if (speedDifference < 1) return null
                    // Each band's upper bound is inclusive: wind 10 and gust 22 give a difference
                    // of 12, which is MODERATE, while exactly 25 is still STRONG.
                    if (speedDifference <= 5.0) return Gust(GIntensity.LIGHT)
                    if (speedDifference <= 15.0) return Gust(GIntensity.MODERATE)
                    if (speedDifference <= 25.0) return Gust(GIntensity.STRONG)
                    return Gust(GIntensity.SEVERE)
                }
            }
            return null
        }
    }
}
