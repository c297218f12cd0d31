/*
 * Serializable mutable record pairing a Condition with a count and an optional first TimePoint,
 * which defaults to null.
 */
package Attributes.Conditions

import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Props.Point.TimePoint
import kotlinx.serialization.Serializable

@Serializable
data class ConditionCounter (var condition: Condition, var count: Int, var first: TimePoint? = null)
