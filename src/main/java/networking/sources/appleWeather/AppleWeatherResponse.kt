/*
 * Groups the optional weather sections that a response may carry under the Response type.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable
import networking.sources.Response

/**
 * Every section defaults to null, so a payload that omits a section still decodes.
 */
@Serializable
abstract class AppleWeatherResponse (
    val currentWeather : CurrentWeather? = null,
    val forecastDaily : DailyForecast? = null,
    val forecastHourly : HourlyForecast? = null,
    val forecastNextHour : NextHourForecast? = null,
    val weatherAlerts : WeatherAlertCollection? = null
) : Response
