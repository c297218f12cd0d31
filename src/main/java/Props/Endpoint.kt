package Props

import Props.Levels.GIntensity
import Props.Levels.Level
import Props.Levels.ProbabilityLevel

import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.ValueType
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.UvIndex
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings

import Props.Units.Pollutant

/**
 * The weather values a forecast gives and the lists, rows and reports can show.
 *
 * Each endpoint has a scale, from [min] to [max] in the unit of the settings, that bars and
 * percentages are measured on; [realMax] is the top of that scale in the base unit (Celsius,
 * millibars, kilometres, km/h, millimetres).
 *
 * The `when` in [Level.isMaxNegativeNoteworthy] names every constant, so a new endpoint needs a
 * threshold there.
 */
enum class Endpoint(private val realMin: Double, val realMax: Double) {
    TEMPERATURE(-20.0, 40.0),
    APPARENT_TEMPERATURE(-20.0, 40.0),
    PRECIP_PROBABILITY(0.0, 100.0),
    PRECIP_INTENSITY(0.0, 10.0),
    PRECIP_ACCUMULATION(0.0, 50.0),
    THUNDER_PROBABILITY(0.0, 100.0),
    NEAREST_STORM(0.0, 50.0),
    WIND_SPEED(0.0, 100.0),
    WIND_GUST(0.0, 120.0),
    CLOUD_COVER(0.0, 100.0),
    VISIBILITY(0.0, 20.0),
    HUMIDITY(0.0, 100.0),
    DEW_POINT(-10.0, 30.0),
    PRESSURE(950.0, 1050.0),
    UV_INDEX(0.0, 11.0),
    AIR_QUALITY(0.0, 300.0),
    OZONE(0.0, 300.0);

    /** The top of the endpoint's scale in the unit of the settings, e.g. 104 for °F. */
    val max: Double get() = inPreferredUnit(realMax)

    /** The bottom of the endpoint's scale in the unit of the settings. */
    internal val min: Double get() = inPreferredUnit(realMin)

    val isProbability: Boolean
        get() = this == PRECIP_PROBABILITY || this == THUNDER_PROBABILITY

    /** How the endpoint's values are written: whole numbers, decimals or percentages. */
    val type: ValueType
        get() = when (this) {
            TEMPERATURE, APPARENT_TEMPERATURE, DEW_POINT -> Temperature.format
            PRECIP_INTENSITY, PRECIP_ACCUMULATION -> Volume.format
            PRECIP_PROBABILITY, THUNDER_PROBABILITY, CLOUD_COVER, HUMIDITY -> ValueType.PERCENTAGE
            UV_INDEX -> UvIndex.format
            AIR_QUALITY, OZONE -> Pollutant.format
            PRESSURE -> if (settings.unitPressure.value == Pressure.mb) ValueType.INT else ValueType.DOUBLE
            NEAREST_STORM, VISIBILITY -> ValueType.DOUBLE
            WIND_SPEED, WIND_GUST -> ValueType.INT
        }

    /**
     * Whether this is the endpoint the app shows by default: the temperature the settings
     * display (actual or apparent). For it, casts and reports show the weather summary rather
     * than the endpoint's own value.
     */
    fun isSystemDefault(): Boolean = this == settings.temperatureEndpoint

    /**
     * Whether this is a temperature: the actual or the apparent one, and the dew point too when
     * [includeDewPoint] is set (all three are given as temperature points).
     */
    fun isTemperature(includeDewPoint: Boolean = false): Boolean =
        this == TEMPERATURE || this == APPARENT_TEMPERATURE || (includeDewPoint && this == DEW_POINT)

    /**
     * The level of [point] for this endpoint. A gust is judged against the wind speed [other]
     * when one is given; every other endpoint takes the level the point already holds.
     */
    fun level(point: Point, other: Point? = null): Level? =
        if (this == WIND_GUST && point is SpeedPoint && other is SpeedPoint) GIntensity.get(point, other)
        else point.level

    /**
     * The text of the level of [point], shortened when [isShortened] is set; probabilities name
     * the kind of precipitation [pkind] when given. Null when the point has no level.
     */
    fun summary(point: Point, pkind: SimplePKind? = null, isShortened: Boolean = false): String? =
        point.level?.let { level ->
            if (level is ProbabilityLevel) {
                if (isShortened) level.shortenedSummary(this, pkind) else level.summary(this, pkind)
            } else {
                if (isShortened) level.shortenedSummary(this) else level.summary(this)
            }
        }

    /** The abbreviated text of the level of [point]; null when the point has no level. */
    fun abbreviatedSummary(point: Point): String? = point.level?.abbreviatedSummary

    /**
     * The caution that follows the level of [point], naming the precipitation kind [pkind] for
     * probabilities; null when the point has no level.
     */
    fun addendum(point: Point, pkind: SimplePKind? = null): String? =
        point.level?.let { level ->
            if (level is ProbabilityLevel) level.addendum(this, pkind) else level.addendum(this)
        }

    /**
     * A reference for [point] when its level is a noteworthy (negative) one for this endpoint;
     * null otherwise.
     */
    fun referenceFor(point: Point): ReferencePoint? =
        point.level?.takeIf { it.isNegativeNoteworthy(this) }?.let { ReferencePoint(this, point, it) }

    /** Converts a value of the scale from the base unit into the unit of the settings. */
    private fun inPreferredUnit(value: Double): Double = when (this) {
        TEMPERATURE, APPARENT_TEMPERATURE, DEW_POINT ->
            TemperaturePoint.getValueInPreferredUnit(value, Temperature.celcius)
        PRESSURE -> PressurePoint.getValueInPreferredUnit(value, Pressure.mb)
        NEAREST_STORM, VISIBILITY -> DistancePoint.getValueInPreferredUnit(value, Distance.km)
        WIND_SPEED, WIND_GUST -> SpeedPoint.getValueInPreferredUnit(value, Speed.kmh)
        PRECIP_INTENSITY, PRECIP_ACCUMULATION -> VolumePoint.getValueInPreferredUnit(value, Volume.mm)
        else -> value
    }

    companion object {
        /** The endpoints whose noteworthy levels are listed in a cast's addendum. */
        val addendumNoteworthy: List<Endpoint> =
            listOf(UV_INDEX, AIR_QUALITY, OZONE, VISIBILITY, WIND_GUST, NEAREST_STORM)
    }
}
