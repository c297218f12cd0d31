/*
 * Serializable holder for a single feature_code string decoded from JSON.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class Geonames (
    val feature_code: String,
)
