package Cast

import Props.Endpoint

import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.Point

import dependencies.current
import dependencies.endpointController

import kotlinx.serialization.Serializable

/**
 * The values a single moment carries: an hour, or the current conditions. Each endpoint reads its
 * own point; the precipitation endpoints come from [BaseCast].
 */
@Serializable
abstract class BaseHourCast : BaseCast() {
    var temperature: Point? = null
    var apparentTemperature: Point? = null
    var dewPoint: Point? = null
    var humidity: Point? = null
    var pressure: Point? = null
    var cloudCover: Point? = null
    var uvIndex: Point? = null
    var visibility: Point? = null
    var windSpeed: Point? = null
    var windGust: Point? = null
    var windBearing: Point? = null
    var airQuality: Point? = null

    // A null endpoint falls back to the currently selected one
    override operator fun get(point: Endpoint?): Point? {
        return when (val endpoint = point ?: endpointController.current) {
            Endpoint.TEMPERATURE -> temperature
            Endpoint.APPARENT_TEMPERATURE -> apparentTemperature
            Endpoint.DEW_POINT -> dewPoint
            Endpoint.HUMIDITY -> humidity
            Endpoint.PRESSURE -> pressure
            Endpoint.CLOUD_COVER -> cloudCover
            Endpoint.UV_INDEX -> uvIndex
            Endpoint.VISIBILITY -> visibility
            Endpoint.WIND_SPEED -> windSpeed
            Endpoint.WIND_GUST -> windGust
            Endpoint.AIR_QUALITY -> airQuality
            else -> super.get(endpoint)
        }
    }
}
