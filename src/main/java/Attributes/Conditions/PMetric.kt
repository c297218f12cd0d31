/*
 * Enumerates two serializable metric kinds for conditions: RATE and ACCUMULATION.
 */
package Attributes.Conditions

import kotlinx.serialization.Serializable

@Serializable
enum class PMetric
{
	RATE,
	ACCUMULATION
}
