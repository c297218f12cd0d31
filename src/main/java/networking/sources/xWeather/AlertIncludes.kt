/*
 * Carries optional lists of area identifiers for an alert, each staying null when missing from
 * decoded input.
 */
package networking.sources.xWeather

import kotlinx.serialization.Serializable

@Serializable
data class AlertIncludes(
    val fips: List<String>? = null,
    val counties: List<String>? = null,
    val wxzones: List<String>? = null,
    val zipcodes: List<String>? = null
)
