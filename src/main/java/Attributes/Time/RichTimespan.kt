/*
 * Holds a serializable span between a start and an end TimePoint.
 */
package Attributes.Time

import zenletia.zenletia.Props.Point.TimePoint
import kotlinx.serialization.Serializable

@Serializable
data class RichTimespan(
	val start: TimePoint,
	val end: TimePoint)
