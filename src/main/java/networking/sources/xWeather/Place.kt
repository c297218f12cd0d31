package networking.sources.xWeather

import kotlinx.serialization.Serializable

/**
 * Place for X weather
 */
@Serializable
data class Place (
    val name: String? = null,
    val state: String? = null,
    val country: String? = null
)
