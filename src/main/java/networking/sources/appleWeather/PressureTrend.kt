package networking.sources.appleWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** WeatherKit pressure trend, lowercase in the JSON. */
@Serializable
enum class PressureTrend {
    @SerialName("rising") RISING,
    @SerialName("falling") FALLING,
    @SerialName("steady") STEADY,
}
