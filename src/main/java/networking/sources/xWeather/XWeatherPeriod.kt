package networking.sources.xWeather

import kotlinx.serialization.Serializable

/**
 * One period of an Xweather forecast or air-quality response (a minute, an hour or a day). Units:
 * °C, %, mb, mm, cm, km, mph, degrees; `dateTimeISO` carries the local offset. Every field defaults
 * to null.
 */
@Serializable
data class XWeatherPeriod(
    val dateTimeISO: String? = null,
    val tempC: Double? = null,
    val feelslikeC: Double? = null,
    val dewpointC: Double? = null,
    val humidity: Double? = null,
    val pressureMB: Double? = null,
    val windDirDEG: Int? = null,
    val windSpeedMPH: Double? = null,
    val windGustMPH: Double? = null,
    val precipMM: Double? = null,
    val snowCM: Double? = null,
    val pop: Double? = null,
    val sky: Double? = null,
    val visibilityKM: Double? = null,
    val uvi: Int? = null,
    val weatherPrimaryCoded: String? = null,
    val icon: String? = null,
    val maxTempC: Double? = null,
    val minTempC: Double? = null,
    val avgDewpointC: Double? = null,
    val maxFeelslikeC: Double? = null,
    val minFeelslikeC: Double? = null,
    val sunriseISO: String? = null,
    val sunsetISO: String? = null,
    val aqi: Int? = null,
)
