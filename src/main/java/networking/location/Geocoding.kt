/*
 * Serializable record; a missing warnings key decodes as null, and every other property is
 * required.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class Geocoding(
    val version: String,
    val attribution: String,
    val query: Query,
    val warnings: List<String>? = null,
    val engine: Engine,
    val timestamp: Long
)
