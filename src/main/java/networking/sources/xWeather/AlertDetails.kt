/*
 * Holds one weather alert's details decoded by kotlinx.serialization; every field defaults to
 * null, so missing keys decode as null.
 */
package networking.sources.xWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The key "loc" fills locationDescription; every other property reads the key matching its own
 * name.
 */
@Serializable
data class AlertDetails(
    val type: String? = null,
    val name: String? = null,
    @SerialName("loc")
    val locationDescription: String? = null,
    val emergency: Boolean? = null,
    val priority: Double? = null,
    val color: String? = null,
    val cat: String? = null,
    val body: String? = null,
    val bodyFull: String? = null,
)
