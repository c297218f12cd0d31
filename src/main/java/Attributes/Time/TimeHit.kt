/*
 * Pairs a TimePoint with an integer hour count kept as hoursTo.
 */
package Attributes.Time

import zenletia.zenletia.Props.Point.TimePoint

data class TimeHit(val time: TimePoint,
				   val hoursTo: Int)
