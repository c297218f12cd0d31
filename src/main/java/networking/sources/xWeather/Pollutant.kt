/*
 * Models one pollutant entry that kotlinx.serialization can encode and decode.
 */
package networking.sources.xWeather

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from the input decode as null instead of
 * failing.
 */
@Serializable
data class Pollutant(
    val type: String? = null,
    val name: String? = null,
    val valuePPB: Double? = null,
    val valueUGM3: Double? = null,
    val aqi: Int? = null,
    val category: String? = null,
    val color: String? = null,
    val method: String? = null
)
