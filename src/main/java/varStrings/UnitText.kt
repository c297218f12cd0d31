package varStrings

import Attributes.Conditions.PMetric

import Props.Endpoint
import Props.Units.Pollutant

import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.MoonPhase
import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.UvIndex
import zenletia.zenletia.Props.Unit.Volume

import libs.Enums.Duration

/** The label written after a volume: "mm", "cm" or "in". */
fun getLabel(unit: Volume): String = when (unit) {
    Volume.mm -> "mm"
    Volume.cm -> "cm"
    Volume.inch -> "in"
}

/**
 * What follows the unit of a rate: "/h" for a rate per hour, "/min", "/d" and "/wk" for the
 * others. An accumulation has none.
 */
fun rateDenominatorSuffix(metric: PMetric, interval: Duration): String = when (metric) {
    PMetric.ACCUMULATION -> String.BLANK
    PMetric.RATE -> when (interval) {
        Duration.MINUTE -> "/min"
        Duration.HOUR -> "/h"
        Duration.DAY -> "/d"
        Duration.WEEK -> "/wk"
    }
}

/** The name of a moon phase, e.g. "waxing crescent". */
fun getString(phase: MoonPhase): String =
    localizationProvider.getString("moon_phase_${phase.name.lowercase()}")

/**
 * The endpoint's value in words, e.g. "40% chance of snow", from the resource
 * "value_label_<endpoint>" given the value text and the kind of precipitation (plain
 * "precipitation" when none is known).
 */
fun Endpoint.value_label(value: String, pkind: SimplePKind? = null): String =
    localizationProvider.getString(
        "value_label_${name.lowercase()}",
        value,
        pkind?.toFormattedString() ?: localizationProvider.getString("precipitation")
    )

/** The value of [point] in words, as [value_label] gives it for the point's text. */
fun Endpoint.value_label(point: Point, pkind: SimplePKind? = null): String =
    value_label(point.str, pkind)

/**
 * A range of the endpoint's values with the unit of the settings, e.g. "0.5-2mm/h" for
 * precipitation intensity or "3-8°" for temperature.
 */
fun value_range_unit(endpoint: Endpoint, lowVal: Double, hiVal: Double): String = when (endpoint) {
    Endpoint.TEMPERATURE, Endpoint.APPARENT_TEMPERATURE, Endpoint.DEW_POINT ->
        Temperature.toString(lowVal.toInt(), hiVal.toInt())
    Endpoint.PRECIP_INTENSITY -> Volume.toString(lowVal, hiVal, PMetric.RATE, Duration.HOUR)
    Endpoint.PRECIP_ACCUMULATION -> Volume.toString(lowVal, hiVal, PMetric.ACCUMULATION, Duration.HOUR)
    Endpoint.PRECIP_PROBABILITY, Endpoint.THUNDER_PROBABILITY, Endpoint.CLOUD_COVER, Endpoint.HUMIDITY ->
        Percentage.convert("${lowVal.toInt()}-${hiVal.toInt()}")
    Endpoint.WIND_SPEED, Endpoint.WIND_GUST -> Speed.toString(lowVal, hiVal)
    Endpoint.PRESSURE -> Pressure.toString(lowVal, hiVal)
    Endpoint.VISIBILITY, Endpoint.NEAREST_STORM -> Distance.toString(lowVal, hiVal)
    Endpoint.UV_INDEX -> UvIndex.toString(lowVal.toInt(), hiVal.toInt())
    Endpoint.AIR_QUALITY, Endpoint.OZONE -> Pollutant.toString(lowVal, hiVal, isAQI = true)
}
