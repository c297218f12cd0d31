package networking.sources.xWeather

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent JSON keys decode without error.
 */
@Serializable
data class Profile(
    val tz: String? = null,
    val elevM: Double? = null, // meters above sea level
    val elevFT: Double? = null, // feet above sea level
    val sources: List<WeatherSource>? = null
)
