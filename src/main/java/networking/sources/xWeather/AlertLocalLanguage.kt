/*
 * Holds optional alert text for one language; any field missing from decoded input stays null.
 */
package networking.sources.xWeather

import kotlinx.serialization.Serializable

@Serializable
data class AlertLocalLanguage(
    val language: String? = null,
    val name: String? = null,
    val body: String? = null
)
