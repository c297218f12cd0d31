/*
 * Inclusive hour list index range belonging to one daily forecast day.
 */
package Cast.Hour

import kotlinx.serialization.Serializable

@Serializable data class HourlyIndexedDay (
    val dayIndex: Int,
    val firstHourIndex: Int,
    val lastHourIndex: Int
)
