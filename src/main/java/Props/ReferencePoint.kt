package Props

import Props.Levels.Level
import zenletia.zenletia.Props.Point.Point
import kotlinx.serialization.Serializable

/**
 * A value of a cast that stands out for its endpoint: the endpoint, the point and the level that
 * makes it noteworthy.
 */
@Serializable
class ReferencePoint(
    val endpoint: Endpoint,
    val point: Point,
    val level: Level
)
