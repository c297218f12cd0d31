/*
 * Models a metadata record that kotlinx.serialization decodes.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes: the two strings become
 * empty and the rest become null.
 */
@Serializable
data class Metadata(
    val attributionURL: String = "",
    val expireTime: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val readTime: String? = null,
    val reportedTime: String? = null,
    val providerName: String? = null,
    val units: String? = null,
    val version: Int? = null,
    val sourceType: String? = null
)
