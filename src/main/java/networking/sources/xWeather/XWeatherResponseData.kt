package networking.sources.xWeather

import kotlinx.serialization.Serializable

/**
 * One item of an Xweather response: a forecast (profile and periods) or an alert (details and
 * timestamps, with its own profile). Every field defaults to null.
 */
@Serializable
data class XWeatherResponseData(
    val profile: Profile? = null,
    val periods: List<XWeatherPeriod>? = null,
    val details: AlertDetails? = null,
    val timestamps: AlertTimestamps? = null,
)
