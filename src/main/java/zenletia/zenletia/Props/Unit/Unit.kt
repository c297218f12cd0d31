package zenletia.zenletia.Props.Unit

import Props.Units.Pollutant

import kotlinx.serialization.Serializable

/**
 * The unit a point's value is given in. The value-carrying units wrap the unit enum that the
 * setting of the same kind holds; the others stand alone.
 */
@Serializable
sealed class Unit {
    @Serializable
    data class VolumeUnit(val value: Volume) : Unit()

    @Serializable
    data class PressureUnit(val value: Pressure) : Unit()

    @Serializable
    data class TemperatureUnit(val value: Temperature) : Unit()

    @Serializable
    data class DistanceUnit(val value: Distance) : Unit()

    @Serializable
    data class SpeedUnit(val value: Speed) : Unit()

    @Serializable
    data class PollutantUnit(val value: Pollutant) : Unit()

    /** A time zone, by its id. */
    @Serializable
    data class TimeZoneUnit(val value: String) : Unit()

    @Serializable
    data object PercentageUnit : Unit()

    @Serializable
    data object MoonPhaseUnit : Unit()

    /** The UV index scale. */
    @Serializable
    data object UV : Unit()

    /** A compass bearing in degrees. */
    @Serializable
    data object Bearing : Unit()
}
