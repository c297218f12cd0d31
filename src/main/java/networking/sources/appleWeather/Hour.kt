package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/**
 * Hour
 *
 * @param forecastStart The forecast time for this data.
 * @param cloudCover Forecast cloud coverage.
 * @param conditionCode The condition code.
 * @param daylight Whether it is daylight at this time.
 * @param humidity Forecast humidity.
 * @param precipitationAmount Forecast precipitation amount.
 * @param precipitationIntensity Forecast precipitation intensity.
 * @param precipitationChance Expected chance of precipitation.
 * @param precipitationType The precipitation type.
 * @param pressure Forecast air pressure.
 * @param pressureTrend The forecast air pressure trend.
 * @param snowfallIntensity Forecast snowfall intensity.
 * @param snowfallAmount Forecast snowfall amount.
 * @param temperature Forecast temperature.
 * @param temperatureApparent Forecast apparent temperature.
 * @param temperatureDewPoint Forecast dew point temperature.
 * @param uvIndex Forecast UV index.
 * @param visibility Forecast visibility.
 * @param windDirection Forecast wind direction.
 * @param windGust Forecast wind gust speed.
 * @param windSpeed Forecast wind speed.
 */
@Serializable

data class Hour (

    val forecastStart: String = "",

    val cloudCover: kotlin.Double? = null,

    val conditionCode: ConditionCode? = null,

    val daylight: Boolean = false,

    val humidity: kotlin.Double? = null,

    val precipitationAmount: kotlin.Double? = null,

    val precipitationIntensity: kotlin.Double? = null,

    val precipitationChance: kotlin.Double? = null,

    val precipitationType: PrecipitationType? = null,

    val pressure: kotlin.Double? = null,

    val pressureTrend: PressureTrend? = null,

    val snowfallIntensity: kotlin.Double? = null,

    val snowfallAmount: kotlin.Double? = null,

    val temperature: kotlin.Double? = null,

    val temperatureApparent: kotlin.Double? = null,

    val temperatureDewPoint: kotlin.Double? = null,

    val uvIndex: Int? = null,

    val visibility: kotlin.Double? = null,

    val windDirection: Int? = null,

    val windGust: kotlin.Double? = null,

    val windSpeed: kotlin.Double? = null

)
