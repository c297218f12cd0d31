/*
 * Binds WeatherKit's lowercase precipitation strings to constants;
 * resolveAppleHourlyPrecipitationRate treats only SNOW differently, reading the snowfall depth for
 * it.
 */
package networking.sources.appleWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** WeatherKit precipitation types, lowercase in the JSON. */
@Serializable
enum class PrecipitationType {
    @SerialName("clear") CLEAR,
    @SerialName("precipitation") PRECIPITATION,
    @SerialName("rain") RAIN,
    @SerialName("snow") SNOW,
    @SerialName("sleet") SLEET,
    @SerialName("hail") HAIL,
    @SerialName("mixed") MIXED,
}
