/*
 * Serializable model of one feature with its type, geometry, properties and a bounding box that
 * defaults to null when absent.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class Feature(
    val type: String,
    val geometry: Geometry,
    val properties: Properties,
    val bbox: List<Double>? = null
)
