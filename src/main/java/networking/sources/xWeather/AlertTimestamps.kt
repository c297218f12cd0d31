package networking.sources.xWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A group of timestamps related to an alert’s life cycle, specified as both numeric timestamps and
 * ISO format date-time strings.
 */
@Serializable
data class AlertTimestamps(
    val issued: Long? = null,
    val issuedISO: String? = null,

    val begins: Long? = null,
    val beginsISO: String? = null,

    val expires: Long? = null,
    val expiresISO: String? = null,

    val updated: Long? = null,
    @SerialName("updateISO") val updatedISO: String? = null,

    val added: Long? = null,
    val addedISO: String? = null,

    val created: Long? = null,
    val createdISO: String? = null,
)
