/*
 * Enumerates two serializable quantity kinds: liquid equivalent and snow depth.
 */
package Attributes.Conditions

import kotlinx.serialization.Serializable

@Serializable
enum class PQuantity
{
	LIQUID_EQUIVALENT,
	SNOW_DEPTH
}
