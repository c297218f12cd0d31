/*
 * Serializable span from firstHour to lastHour on one weekday.
 */
package zenletia.zenletia.Attributes.Time

import zenletia.zenletia.Props.Point.TimePoint
import java.time.DayOfWeek
import kotlinx.serialization.Serializable

@Serializable
data class TimeBlock(
    val day: DayOfWeek,
    val firstHour: TimePoint,
    val lastHour: TimePoint
)
{

    /**
     * Because != is the negation of ==, isRange and isSingle always return opposite results.
     */
    fun isRange(): Boolean = firstHour != lastHour
    fun isSingle(): Boolean = firstHour == lastHour
}
