/*
 * Serializable holder pairing a SolarEvent, a dindex and a TimePoint.
 */
package zenletia.zenletia.Attributes.Solar

import zenletia.zenletia.Props.Point.TimePoint
import kotlinx.serialization.Serializable

@Serializable
class SolarTime(val event: SolarEvent, val dindex: Int, val time: TimePoint)
{
}
