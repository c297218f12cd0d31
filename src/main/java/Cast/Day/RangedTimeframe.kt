/*
 * Serializable record pairing a Timeframe with a first and last hour.
 */
package Cast.Day

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import kotlinx.serialization.Serializable

@Serializable
class RangedTimeframe(
    val timeframe: Timeframe,
    val firstHour: Int,
    val lastHour: Int
)
