/*
 * Serializable type name with a list of Double coordinates, both required.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class Geometry(
    val type: String,
    val coordinates: List<Double>
)
