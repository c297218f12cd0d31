/*
 * VolumePoint converts a raw precipitation or snow amount into the unit chosen in settings, then
 * derives from it a display string, a truncated integer, an intensity level and a 0–100
 * percentage. Level and percentage come from converting the stored value back to millimetres and
 * comparing it against thresholds scaled to the VolumeType's interval. Liquid thresholds come from
 * PIntensity amounts, and snow thresholds come from fixed hourly and daily tables. Each percentage
 * is relative to the top level for that interval.
 */
package zenletia.zenletia.Props.Point

import Attributes.Conditions.PQuantity

import Props.Endpoint
import Props.Levels.Level
import Props.Levels.PIntensity
import Props.Levels.SnowfallRate

import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings

import kotlinx.serialization.Serializable

import libs.Enums.Duration

@Serializable
class VolumePoint : Point {
    override var dec: Double
    override var endpoint: Endpoint? = null
    override var int: Int
    override var level: Level? = null
    override var pct: Int?
    override var str: String
    override var secondaryString: String? = null
    override var unit: Unit
    /**
     * Its quantity picks the liquid or snow branch for level and pct, and its interval scales
     * every threshold.
     */
    val type: VolumeType

    val intensity: PIntensity?
        get() = level as? PIntensity

    constructor(endpoint: Endpoint, raw: Double, unit: Unit.VolumeUnit, volumeType: VolumeType) {
        type = volumeType
        // Example: raw 1.0 in inches with a millimetre preference gives dec 25.4.
        dec = getValueInPreferredUnit(raw, unit.value)
        this.unit = Unit.VolumeUnit(settings.unitVolume.value) // VolumeUnit has value 'value'
        // toInt truncates toward zero, so 2.9 becomes 2.
        int = dec.toInt()
        str = Volume.toString(dec, metric = volumeType.metric, interval = volumeType.interval)
        
        this.endpoint = endpoint
        
        // Must run after dec and unit are assigned, because the private helpers read both back.
        level = when (type.quantity) {
            PQuantity.LIQUID_EQUIVALENT -> liquidEquivalentLevel()
            PQuantity.SNOW_DEPTH -> SnowfallRate.get(this)
        }
        pct = when (type.quantity) {
            PQuantity.LIQUID_EQUIVALENT -> liquidEquivalentPercentage()
            PQuantity.SNOW_DEPTH -> snowDepthPercentage()
        }
    }

    /**
     * Checks run from highest to lowest, so the first match is the strongest level reached. Any
     * positive amount below the DRIZZLE threshold is SHOWERS, and zero or negative is UNDEFINED.
     */
    private fun liquidEquivalentLevel(): PIntensity {
        val mm = getValueInPreferredUnit(dec, (unit as? Unit.VolumeUnit)?.value ?: settings.unitVolume.value, Volume.mm)
        return when {
            mm >= liquidThresholdMm(PIntensity.DOWNPOUR, type.interval) -> PIntensity.DOWNPOUR
            mm >= liquidThresholdMm(PIntensity.HEAVY, type.interval) -> PIntensity.HEAVY
            mm >= liquidThresholdMm(PIntensity.MODERATE, type.interval) -> PIntensity.MODERATE
            mm >= liquidThresholdMm(PIntensity.LIGHT, type.interval) -> PIntensity.LIGHT
            mm >= liquidThresholdMm(PIntensity.DRIZZLE, type.interval) -> PIntensity.DRIZZLE
            mm > 0.0 -> PIntensity.SHOWERS
            else -> PIntensity.UNDEFINED
        }
    }

    /**
     * An amount half of the DOWNPOUR threshold gives 50, and anything above that threshold is
     * clamped to 100. The ceiling guard avoids dividing by zero.
     */
    private fun liquidEquivalentPercentage(): Int {
        val mm = getValueInPreferredUnit(dec, (unit as? Unit.VolumeUnit)?.value ?: settings.unitVolume.value, Volume.mm)
        val ceiling = liquidThresholdMm(PIntensity.DOWNPOUR, type.interval)
        if (ceiling <= 0.0) return 0
        return (mm / ceiling * 100.0).toInt().coerceIn(0, 100)
    }

    /**
     * Example with a DAY interval: the ceiling is 200 mm, so 50 mm of snow gives 25.
     */
    private fun snowDepthPercentage(): Int {
        val mm = getValueInPreferredUnit(dec, (unit as? Unit.VolumeUnit)?.value ?: settings.unitVolume.value, Volume.mm)
        val ceiling = snowThresholdMm(SnowfallRate.EXTREME, type.interval)
        if (ceiling <= 0.0) return 0
        return (mm / ceiling * 100.0).toInt().coerceIn(0, 100)
    }

    companion object {
        /**
         * Returns value unchanged when both units match, and also for any pair with no branch.
         * With only value passed, both units default to the setting, so the result is the same
         * number. Example: 5 cm to inches gives 5 / 2.54, about 1.97.
         */
        fun getValueInPreferredUnit(value: Double, unit: Volume = settings.unitVolume.value, preferredUnit: Volume? = null): Double {
            val p = preferredUnit ?: settings.unitVolume.value
            return if (p != unit) {
                when (p) {
                    Volume.mm -> when (unit) {
                        Volume.cm -> value * 10
                        Volume.inch -> value * 25.4
                        else -> value
                    }
                    Volume.cm -> when (unit) {
                        Volume.mm -> value / 10
                        Volume.inch -> value * 2.54
                        else -> value
                    }
                    Volume.inch -> when (unit) {
                        Volume.mm -> value / 25.4
                        Volume.cm -> value / 2.54
                        else -> value
                    }
                }
            } else value
        }

        /**
         * Treats amount as an hourly figure, so MINUTE divides it by 60. WEEK is seven times the
         * daily figure.
         */
        internal fun liquidThresholdMm(intensity: PIntensity, interval: Duration): Double = when (interval) {
            Duration.MINUTE -> intensity.amount / 60.0
            Duration.HOUR   -> intensity.amount
            Duration.DAY    -> intensity.dailyAmount
            Duration.WEEK   -> intensity.dailyAmount * 7.0
        }

        /**
         * Gives the share of the DOWNPOUR threshold for the same interval, truncated and clamped
         * to 0–100.
         */
        internal fun liquidThresholdPercentage(intensity: PIntensity, interval: Duration): Int {
            val ceiling = liquidThresholdMm(PIntensity.DOWNPOUR, interval)
            if (ceiling <= 0.0) return 0
            return (liquidThresholdMm(intensity, interval) / ceiling * 100.0).toInt().coerceIn(0, 100)
        }

        /**
         * NONE and TRACE yield zero for every interval. Example: EXTREME is 50 / 60, about 0.83 mm
         * for MINUTE, and 200 × 7 = 1400 mm for WEEK.
         */
        internal fun snowThresholdMm(level: SnowfallRate, interval: Duration): Double {
            // Hourly snowfall rate in mm
            val hourlyMm = when (level) {
                SnowfallRate.NONE, SnowfallRate.TRACE -> 0.0
                SnowfallRate.LIGHT -> 1.0
                SnowfallRate.MODERATE -> 5.0
                SnowfallRate.HEAVY -> 15.0
                SnowfallRate.VERY_HEAVY -> 30.0
                SnowfallRate.EXTREME -> 50.0
            }
            // Daily snow depth in mm
            val dailyMm = when (level) {
                SnowfallRate.NONE, SnowfallRate.TRACE -> 0.0
                SnowfallRate.LIGHT -> 10.0
                SnowfallRate.MODERATE -> 30.0
                SnowfallRate.HEAVY -> 60.0
                SnowfallRate.VERY_HEAVY -> 120.0
                SnowfallRate.EXTREME -> 200.0
            }
            return when (interval) {
                Duration.MINUTE -> hourlyMm / 60.0
                Duration.HOUR  -> hourlyMm
                Duration.DAY  -> dailyMm
                Duration.WEEK  -> dailyMm * 7.0
            }
        }

        /**
         * Example: HEAVY over a DAY is 60 / 200, giving 30.
         */
        internal fun snowThresholdPercentage(level: SnowfallRate, interval: Duration): Int {
             val ceiling = snowThresholdMm(SnowfallRate.EXTREME, interval)
             if (ceiling <= 0.0) return 0
             return (snowThresholdMm(level, interval) / ceiling * 100.0).toInt().coerceIn(0, 100)
        }
    }
}
