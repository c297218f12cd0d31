/*
 * Holds one weather-code entry decoded from JSON; every field defaults to null, and the expression
 * comes from the key wx.
 */
package networking.sources.xWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeatherCodeDetail(
    val timestamp: Long? = null,
    @SerialName("wx")
    val weatherExpression: String? = null,
    val dateTimeISO: String? = null
)
