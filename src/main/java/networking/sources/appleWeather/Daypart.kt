package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/**
 * A part of a WeatherKit day (daytime, overnight, rest of day). Every field has a default, so a
 * part lacking a key still decodes. Fractions stay fractions; speeds are km/h.
 */
@Serializable
data class Daypart(
    val forecastStart: String = "",
    val forecastEnd: String = "",
    val cloudCover: Double? = null,
    val conditionCode: ConditionCode? = null,
    val humidity: Double? = null,
    val precipitationAmount: Double? = null,
    val precipitationChance: Double? = null,
    val precipitationType: PrecipitationType? = null,
    val snowfallAmount: Double? = null,
    val windDirection: Int? = null,
    val windGustSpeedMax: Double? = null,
    val windSpeed: Double? = null,
    val windSpeedMax: Double? = null,
    val windSpeedAvg: Double? = null,
)
