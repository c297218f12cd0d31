/*
 * Holds a weather alert's metadata for kotlinx serialization; every field is nullable and defaults
 * to null, so missing keys decode as null.
 */
package networking.sources.appleWeather

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Instant fields use kotlinx-datetime's default ISO-8601 string format.
 */
@Serializable
data class WeatherAlertMetadata(
    val attributionURL: String? = null,
    val expireTime: Instant? = null,
    val language: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val providerName: String? = null,
    val readTime: Instant? = null,
    val reportedTime: Instant? = null,
    val version: Int? = null
)
