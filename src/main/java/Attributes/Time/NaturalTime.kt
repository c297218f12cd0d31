/*
 * Models time expressions as a closed, serializable set of cases. Singleton objects stand for
 * fixed relative points, and data classes carry a weekday, date, date-time or minute count. Being
 * sealed, a `when` over it can cover every case without an else branch.
 */
package Attributes.Time

import java.time.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

@Serializable
sealed class NaturalTime {
    @Serializable data object Unknown : NaturalTime()
    @Serializable data object Now : NaturalTime()
    @Serializable data object Today : NaturalTime()
    @Serializable data object Tomorrow : NaturalTime()
    @Serializable data object Weekend : NaturalTime()
    @Serializable data object NextWeekend : NaturalTime()
    @Serializable data object ThisHour : NaturalTime()
    @Serializable data object NextHour : NaturalTime()
    @Serializable data class Day(val date: LocalDate) : NaturalTime()
    @Serializable data class Last(val weekday: DayOfWeek) : NaturalTime()
    @Serializable data class Next(val weekday: DayOfWeek): NaturalTime()
    @Serializable data class This(val weekday: DayOfWeek): NaturalTime()
    /**
     * `from` defaults to null, so both week cases can be built without a weekday.
     */
    @Serializable data class ThisWeek(val from: DayOfWeek? = null) : NaturalTime()
    @Serializable data class NextWeek(val from: DayOfWeek? = null) : NaturalTime()
    /**
     * Recursive case: pairs a concrete date-time with any nested NaturalTime, even another Hour.
     */
    @Serializable data class Hour(val date: LocalDateTime, val natural: NaturalTime) : NaturalTime()
    @Serializable data class Hours(val from: LocalDateTime, val to: LocalDateTime? = null) : NaturalTime()
    /**
     * `to` defaults to null, so Hours and Days ranges can be created from a start alone.
     */
    @Serializable data class Days(val from: LocalDate, val to: LocalDate? = null) : NaturalTime()
    /**
     * Nothing here rejects a zero or negative count.
     */
    @Serializable data class Minutes(val count: Int): NaturalTime()
}
