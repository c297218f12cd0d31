/*
 * Wraps one raw pollutant reading as a Point and, at construction, derives its display value,
 * text, percentage and air-quality level. The init block sends the raw value through
 * getValueInPreferredUnit, which converts between PPB, PPM, mgM3 and AQI. It targets AQI for the
 * air-quality endpoint and otherwise the user's pollutant unit setting. The converted value feeds
 * str and pct, while int and level come from the unconverted raw value. Conversions to or from
 * mgM3 need both temperature and pressure; without them the value passes through unchanged.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.AirQualityLevel
import Props.Levels.Level
import Props.Units.Pollutant

import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Settings.settings

import kotlinx.serialization.Serializable

@Serializable
class PollutantPoint(
    val raw: Double,
    override var unit: zenletia.zenletia.Props.Unit.Unit,
    val temperatureInCelsius: Double? = null,
    val pressureInMb: Double? = null,
    override var endpoint: Endpoint?
): Point {

    override var dec: Double = raw
    override var int: Int
    override var level: Level? = null
    override var pct: Int?
    override var str: String
    override var secondaryString: String? = null

    /**
     * Construction needs unit to be a PollutantUnit and endpoint to be non-null; otherwise the
     * cast or the !! on endpoint throws here.
     */
    init {
        val pollutant: Pollutant? = null
        dec = if (temperatureInCelsius != null && pressureInMb != null) {
            getValueInPreferredUnit(
                value = raw,
                unit = (unit as zenletia.zenletia.Props.Unit.Unit.PollutantUnit).value,
                preferredUnit = if(endpoint == Endpoint.AIR_QUALITY) Pollutant.AQI else pollutant,
                temperatureInCelsius = temperatureInCelsius,
                pressureInMb = pressureInMb
            )
        } else {
            getValueInPreferredUnit(
                value = raw,
                unit = (unit as zenletia.zenletia.Props.Unit.Unit.PollutantUnit).value,
                preferredUnit = if(endpoint == Endpoint.AIR_QUALITY) Pollutant.AQI else pollutant
            )
        }
        // int truncates raw, not the converted dec, so level is graded on the original reading;
        // for example, raw 87.9 gives int 87.
        int = raw.toInt()
        str = Pressure.toString(value = dec)
        pct = Percentage.percentage(
            value = dec,
            endpoint = endpoint!!
        )
        unit = unit

        // isOzone is true only for the OZONE endpoint, so every other endpoint is graded on the
        // general scale.
        level = AirQualityLevel.get(
            aqi = int,
            isOzone = endpoint == Endpoint.OZONE
        )
    }

    companion object {
        // Converts value from unit to preferredUnit (or the user's setting); mgM3 conversions need temperature and pressure.
        fun getValueInPreferredUnit(
            value: Double,
            unit: Pollutant = settings.unitPollutant.value,
            preferredUnit: Pollutant? = null,
            temperatureInCelsius: Double? = null,
            pressureInMb: Double? = null
        ): Double {
            // A null preferredUnit falls back to the stored setting. A target equal to the source
            // returns value untouched, which lets the branches below assume the two units differ.
            var p = preferredUnit
            if(p == null)
                p = settings.unitPollutant.value
            if (p == unit) {
                return value
            }
            when (p) {
                Pollutant.PPM, Pollutant.PPB -> {
                    when (unit) {
                        // PPB to PPM divides by 1000 and PPM to PPB multiplies by 1000. Each
                        // branch fits its target because equal units have already returned.
                        Pollutant.PPB -> return value / 1000

                        Pollutant.PPM -> return value * 1000

                        Pollutant.mgM3 -> {
                            if (temperatureInCelsius != null && pressureInMb != null) {
                                // Celsius becomes Kelvin via 273.15, and pressure in mb is scaled
                                // to atmospheres by 1013.25. The result x is in PPM and is
                                // multiplied by 1000 when PPB is wanted.
                                val x = value * 22.414 * (temperatureInCelsius + 273.15) / ((pressureInMb / 1013.25) * 48 * 1000)
                                return (if (p == Pollutant.PPM) x else x * 1000)
                            } else
                                return value
                        }

                        Pollutant.AQI -> {
                            // AQI maps piecewise linearly, 0..50 onto 0..12 and 51..100 onto
                            // 12..54, read as PPM. For example, AQI 75 gives 24*42/49+12 ≈ 32.57.
                            // toInt drops any fraction first, and a result outside 0..100 yields
                            // NaN.
                            val d: Double = when (val i = value.toInt()) {
                                in 0..50 -> {
                                    i * 12.0 / 50
                                }

                                in 51..100 -> {
                                    (i - 51) * 42.0 / 49 + 12.0
                                }

                                else -> {
                                    Double.NaN
                                }
                            }
                            return (if (p == Pollutant.PPB) d * 1000 else d)
                        }

                        else -> return value
                    }
                }
                Pollutant.mgM3 -> {
                    when (unit) {
                        Pollutant.PPB, Pollutant.PPM -> {
                            if (temperatureInCelsius != null && pressureInMb != null) {
                                // This inverts the mgM3-to-PPM formula. x is scaled for a PPM
                                // input, so a PPB input is divided by 1000.
                                val x = value * 48 * (pressureInMb / 1013.25) / ((temperatureInCelsius + 273.15) * 22.414) * 1000
                                return (if (unit == Pollutant.PPM) x else x / 1000)
                            } else
                                return value
                        }

                        Pollutant.AQI -> {
                            if (temperatureInCelsius != null && pressureInMb != null) {
                                val d: Double = when (val i = value.toInt()) {
                                    in 0..50 -> {
                                        i * 12.0 / 50
                                    }

                                    in 51..100 -> {
                                        (i - 51) * 42.0 / 49 + 12.0
                                    }

                                    else -> {
                                        Double.NaN
                                    }
                                }
                                // The AQI first becomes a PPM figure through the same piecewise
                                // map and then goes through the PPM-to-mgM3 formula. A NaN from an
                                // out-of-range AQI carries through to the result.
                                return d * 48 * (pressureInMb / 1013.25) / ((temperatureInCelsius + 273.15) * 22.414) * 1000
                            }
                            else
                                return value
                        }

                        else -> return value
                    }
                }
                Pollutant.AQI -> {
                    // The source is reduced to a truncated PPB-scale integer: PPM is scaled by
                    // 1000. mgM3 needs temperature and pressure; without them value is returned as
                    // is.
                    val i: Int = when(unit) {
                        Pollutant.PPB -> value.toInt()

                        Pollutant.PPM -> (value * 1000).toInt()

                        Pollutant.mgM3 -> {
                            if (temperatureInCelsius != null && pressureInMb != null)
                                (value * 48 * (pressureInMb / 1013.25) / ((temperatureInCelsius + 273.15) * 22.414) * 1000).toInt()
                            else
                                return value
                        }

                        else -> return value
                    }
                    // The integer goes through the same piecewise map. For example, 40 PPB gives
                    // 40*12/50 = 9.6, while 0.2 PPM becomes 200, falls outside 0..100 and gives
                    // NaN.
                    return when (i) {
                        in 0..50 -> {
                            i * 12.0 / 50
                        }

                        in 51..100 -> {
                            (i - 51) * 42.0 / 49 + 12.0
                        }

                        else -> {
                            Double.NaN
                        }
                    }
                }
                else -> return value
            }
        }
    }
}
