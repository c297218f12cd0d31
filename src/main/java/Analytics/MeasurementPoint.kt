package Analytics

import kotlinx.serialization.Serializable
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.TimePoint

/**
 * A value of an endpoint together with the time of the cast it was measured at.
 */
@Serializable
data class MeasurementPoint(val point: Point, val time: TimePoint)
