/*
 * SpeedPoint takes a raw speed reading with its unit, converts it into the speed unit chosen in
 * settings, and derives an integer value, a display string, a percentage and a level from the
 * converted value in its init block. The companion's getValueInPreferredUnit converts between kmh,
 * mph, ms and Bft, using fixed factors between kmh, mph and ms and lookup tables for any pair that
 * involves Beaufort. For the level, a WIND_GUST endpoint uses GIntensity together with the
 * optional other point, and any other endpoint uses WIntensity. addBearing can attach a
 * BearingPoint later and copies its string into secondaryString.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.GIntensity
import Props.Levels.Level
import Props.Levels.WIntensity

import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.settings

import kotlinx.serialization.Serializable

@Serializable
class SpeedPoint(
    override var endpoint: Endpoint?,
    val raw: Double,
    override var unit: Unit = Unit.SpeedUnit(settings.unitSpeed.value),
    val other: SpeedPoint? = null
) : Point {
    /**
     * Starts as raw, but init replaces it with the converted value before anything else reads it.
     */
    override var dec: Double = raw
    /**
     * int, pct and str have no initializer, so the init block must assign all three.
     */
    override var int: Int
    override var level: Level? = null
    override var pct: Int?
    override var str: String
    override var secondaryString: String? = null

    /**
     * Stays null until addBearing is called.
     */
    var bearing: BearingPoint? = null

    companion object {
        /**
         * Returns value unchanged when both units match or when a pair has no branch, since those
         * cases fall through to the final return. For example, 10.0 ms with kmh preferred gives
         * 10.0 * 3.6 = 36.0. A null preferredUnit means the settings unit is used.
         */
        fun getValueInPreferredUnit(
            value: Double,
            unit: Speed = settings.unitSpeed.value,
            preferredUnit: Speed? = null
        ): Double {
            val prefUnit: Speed = preferredUnit ?: settings.unitSpeed.value
            if (prefUnit != unit) {
                when (prefUnit) {
                    Speed.kmh -> {
                        when (unit) {
                            Speed.mph -> return value * 1.609
                            Speed.ms -> return value * 3.6
                            // The Beaufort input is truncated to Int first, so 3.7 Bft uses entry
                            // 3 and gives 16.0 km/h. A number outside 0..12 gives -1.0.
                            Speed.Bft -> return this.beaufortToKmh(value.toInt())
                            else -> {}
                        }
                    }
                    Speed.mph -> {
                        when (unit) {
                            Speed.kmh -> return value * 0.621371
                            Speed.ms -> return (value) * 2.23694
                            Speed.Bft -> return this.beaufortToMph(value.toInt())
                            else -> {}
                        }
                    }
                    Speed.ms -> {
                        when (unit) {
                            Speed.mph -> return value * .44704
                            Speed.kmh -> return value / 3.6
                            Speed.Bft -> return this.beaufortToMs(value.toInt())
                            else -> {}
                        }
                    }
                    Speed.Bft -> {
                        when (unit) {
                            // The mph value is truncated before banding, so 20.9 mph becomes 20
                            // and gives force 5.
                            Speed.mph -> return this.convertFromMiles(value.toInt()).toDouble()
                            Speed.kmh -> return this.convertFromKmh(value.toInt()).toDouble()
                            // Unlike the mph and kmh cases, the ms value keeps its fraction, so
                            // 5.49 gives 3 and 5.5 gives 4.
                            Speed.ms -> return this.convertFromMs(value).toDouble()
                            else -> {}
                        }
                    }
                }
            }
            return value
        }

        private fun beaufortToMs(beaufort: Int): Double {
            return when (beaufort) {
                0 -> 0.0
                1 -> 0.9
                2 -> 2.4
                3 -> 4.4
                4 -> 7.0
                5 -> 9.3
                6 -> 12.5
                7 -> 15.6
                8 -> 18.8
                9 -> 22.6
                10 -> 26.0
                11 -> 29.6
                12 -> 33.5
                else -> -1.0
            }
        }

        private fun beaufortToMph(beaufort: Int): Double {
            return when (beaufort) {
                0 -> 0.0
                1 -> 2.2
                2 -> 5.3
                3 -> 10.1
                4 -> 16.8
                5 -> 22.6
                6 -> 29.5
                7 -> 36.9
                8 -> 44.7
                9 -> 52.5
                10 -> 60.3
                11 -> 68.8
                12 -> 76.1
                else -> -1.0
            }
        }

        private fun beaufortToKmh(beaufort: Int): Double {
            return when (beaufort) {
                0 -> 1.0
                1 -> 3.5
                2 -> 8.5
                3 -> 16.0
                4 -> 25.5
                5 -> 35.5
                6 -> 46.5
                7 -> 58.0
                8 -> 69.5
                9 -> 81.5
                10 -> 95.0
                11 -> 109.0
                12 -> 123.0
                else -> -1.0
            }
        }

        private fun convertFromKmh(kmh: Int): Int {
            return when {
                // The integer bands are contiguous from 0 upward, and 118 or more gives 12.
                // Negative input reaches else and returns -1.
                kmh in 0..1 -> 0
                kmh in 2..5 -> 1
                kmh in 6..11 -> 2
                kmh in 12..19 -> 3
                kmh in 20..28 -> 4
                kmh in 29..38 -> 5
                kmh in 39..49 -> 6
                kmh in 50..61 -> 7
                kmh in 62..74 -> 8
                kmh in 75..88 -> 9
                kmh in 89..102 -> 10
                kmh in 103..117 -> 11
                kmh in 118..Int.MAX_VALUE -> 12
                else -> -1
            }
        }

        private fun convertFromMiles(miles: Int): Int {
            return when {
                // Input below 1, including 0 and negatives, falls to else and returns 0 rather
                // than -1.
                miles in 1..3 -> 1
                miles in 4..7 -> 2
                miles in 8..12 -> 3
                miles in 13..17 -> 4
                miles in 18..24 -> 5
                miles in 25..30 -> 6
                miles in 31..38 -> 7
                miles in 39..46 -> 8
                miles in 47..54 -> 9
                miles in 55..63 -> 10
                miles in 64..72 -> 11
                miles in 73..<Int.MAX_VALUE -> 12
                else -> 0
            }
        }

        private fun convertFromMs(ms: Double): Int {
            return when {
                // The ranges are half-open, so each boundary value belongs to the higher force;
                // 0.3 gives 1. Negative input returns -1.
                ms in 0.0..<0.3 -> 0
                ms in 0.3..<1.6 -> 1
                ms in 1.6..<3.4 -> 2
                ms in 3.4..<5.5 -> 3
                ms in 5.5..<8.0 -> 4
                ms in 8.0..<10.8 -> 5
                ms in 10.8..<13.9 -> 6
                ms in 13.9..<17.2 -> 7
                ms in 17.2..<20.8 -> 8
                ms in 20.8..<24.5 -> 9
                ms in 24.5..<28.5 -> 10
                ms in 28.5..<32.7 -> 11
                ms in 32.7..<Double.MAX_VALUE -> 12
                else -> -1
            }
        }
    }

    /**
     * dec must be computed first because int, str, pct and level all read it. The cast throws if
     * unit is not a SpeedUnit.
     */
    init {
        // decimal value (in settings.unitSpeed)
        dec = getValueInPreferredUnit(raw, (unit as Unit.SpeedUnit).value)
        // int is dec truncated toward zero; 12.9 gives 12.
        int = dec.toInt()
        // After conversion, unit is reset to the settings unit so that it describes dec rather
        // than raw.
        unit = Unit.SpeedUnit(settings.unitSpeed.value)
        str = Speed.toString(dec)

        // percentage
        pct = endpoint?.let { Percentage.percentage(dec, it) }

        // level
        if (endpoint != null) {
            // Without an endpoint, level stays null.
            level = if (endpoint == Endpoint.WIND_GUST) {
                GIntensity.get(this, other)
            } else {
                WIntensity.whatIs(this)
            }
        }
    }

    /**
     * Calling this again replaces both the stored bearing and secondaryString.
     */
    fun addBearing(bearing: BearingPoint) {
       this.bearing = bearing
       secondaryString = bearing.str
    }
}
