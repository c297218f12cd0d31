/*
 * Serializable pair of coordinates, where either latitude or longitude may be null.
 */
package Cast.Location

import kotlinx.serialization.Serializable

@Serializable
data class LocationCast(
	val latitude  : Double?,
	val longitude : Double?
)
