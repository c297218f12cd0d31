/*
 * Serializable source name, decoded as null when the field is absent.
 */
package networking.sources.xWeather

import kotlinx.serialization.Serializable

@Serializable
data class WeatherSource(val name: String? = null)
