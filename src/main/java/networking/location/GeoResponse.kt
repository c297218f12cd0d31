/*
 * Serializable top-level response that wraps geocoding data, a type string, a list of Feature
 * entries and an optional bounding box.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class GeoResponse(
    val geocoding: Geocoding,
    val type: String,
    val features: List<Feature>,
    val bbox: List<Double>? = null
)
