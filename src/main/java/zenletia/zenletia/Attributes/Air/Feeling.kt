/*
 * Classifies how air feels from dew point and relative humidity in the configured temperature
 * unit. value reads the unit from settings and runs the public threshold checks in a fixed order;
 * isNoteworthy then judges whether a result deserves mention.
 */
package zenletia.zenletia.Attributes.Air

import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Temperature.celcius
import zenletia.zenletia.Settings.getSettings

import libs.toCelcius

import kotlinx.serialization.Serializable

@Serializable
enum class Feeling {
    FINE,
    DRY,
    DAMP,
    MUGGY,
    HUMID,
    HEAVY;

    // DRY only counts as noteworthy when not strict
    fun isNoteworthy(strict: Boolean = true) = when (strict) {
        true -> this >= HUMID
        else -> this >= HUMID || this == DRY
    }

    companion object {
        // determine humidity indicator based on parameters
        fun value(
            dewPoint: Int? = null,
            humidity: Int? = null,
        ): Feeling {
            // If either reading is missing, no check runs and the result is FINE.
            if (dewPoint != null && humidity != null) {
                // determine humidity value based on dew point and unitTemperature
                val unitTemperature = getSettings().unitTemperature.value

                // HEAVY must be tried before HUMID because a dew point of 80 passes both; DRY
                // comes last, so low humidity never overrides a high dew point.
                when {
                    isHeavy(dewPoint, unitTemperature) -> return HEAVY
                    isHumid(dewPoint, unitTemperature) -> return HUMID
                    isDry(dewPoint to unitTemperature, humidity) -> return DRY
                }
            }

            return FINE // default value
        }

        fun isHeavy(dewPoint: Int, unit: Temperature) = when (unit) {
            // The celcius branch converts the threshold with toCelcius instead of converting the
            // reading; any other unit compares against 75 directly, inclusive.
            celcius -> dewPoint >= toCelcius(75.0)
            else -> dewPoint >= 75
        }

        fun isHumid(dewPoint: Int, unit: Temperature) = when (unit) {
            // Strictly greater than the threshold, so a non-celcius dew point of exactly 65 is not
            // humid.
            celcius -> dewPoint > toCelcius(65.0)
            else -> dewPoint > 65
        }

        fun isDry(
            dewPoint: Pair<Int, Temperature>,
            humidity: Int,
            strict: Boolean = true
        ) = (
                when (dewPoint.second) {
                    // Either test suffices. Example, strict: humidity 37 with dew point 12 is not
                    // dry, since 37 is not below 35 and 12 is above 10; non-strict, 37 < 40 makes
                    // it dry.
                    celcius -> {
                        (humidity in 0 until (when {
                            strict -> 35
                            else -> 40
                        })) ||
                                (dewPoint.first <= (
                                        (when {
                                            // stricter threshold
                                            strict -> 10
                                            // wider range
                                            else -> 13
                                        }))
                                        )
                    }
                    else -> {
                        (humidity in 0 until (when {
                            strict -> 35
                            else -> 40
                        })) ||
                                (dewPoint.first <= (
                                        (when {
                                            // stricter threshold
                                            strict -> 50
                                            // wider range
                                            else -> 55
                                        }))
                                        )
                    }
                }
                )

        fun isDamp(dewPoint: Int, unit: Temperature) =
            when (unit) {
                // Half-open ranges: 55 counts as damp, 60 does not; isMuggy starts exactly where
                // this ends.
                celcius -> dewPoint.toDouble() in toCelcius(55.0)..<toCelcius(60.0)
                else -> dewPoint.toDouble() in 55.0..<60.0
            }

        fun isMuggy(dewPoint: Int, unit: Temperature) =
            when (unit) {
                celcius -> dewPoint.toDouble() in toCelcius(60.0)..<toCelcius(65.0)
                else -> dewPoint.toDouble() in 60.0..<65.0
            }
    }
}
