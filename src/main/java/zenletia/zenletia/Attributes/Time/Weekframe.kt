/*
 * Splits the week into frames using the weekday and weekend orders from settings. START is the
 * first two weekdays, MIDDLE the next two, END the fifth, WEEKEND the first two weekend days, and
 * UNDETERMINED covers all of them. The day getters read settings on every access. weekframeOf maps
 * a date to a frame, and next and previous cycle through the four frames in list.
 */
package zenletia.zenletia.Attributes.Time

import zenletia.zenletia.Settings.settings
import java.time.DayOfWeek
import kotlinx.datetime.LocalDateTime

enum class Weekframe
{
    START, MIDDLE, END, WEEKEND, UNDETERMINED;

    // The comparison follows declaration order, so UNDETERMINED comes after every other frame.
    fun isAfter(weekframe: Weekframe): Boolean = this.ordinal > weekframe.ordinal
    fun isBefore(weekframe: Weekframe): Boolean = this.ordinal < weekframe.ordinal

    val days: Array<DayOfWeek>
        get()
        {
            val weekdays = settings.weekdays
            val weekend = settings.weekend.value

            return when (this)
            {
                START -> arrayOf(weekdays[0], weekdays[1])
                MIDDLE -> arrayOf(weekdays[2], weekdays[3])
                END -> arrayOf(weekdays[4])
                WEEKEND -> arrayOf(weekend[0], weekend[1])
                UNDETERMINED -> (weekdays + weekend).toTypedArray()
            }
        }

    val firstDay: DayOfWeek
        get()
        {
            val weekdays = settings.weekdays
            val weekend = settings.weekend.value

            return when (this)
            {
                START -> weekdays[0]
                MIDDLE -> weekdays[2]
                END -> weekdays[4]
                else -> weekend[0]
            }
        }

    val lastDay: DayOfWeek
        get()
        {
            val weekdays = settings.weekdays
            val weekend = settings.weekend.value

            return when (this)
            {
                START -> weekdays[1]
                MIDDLE -> weekdays[3]
                END -> weekdays[4]
                else -> weekend[1]
            }
        }

    // WEEKEND (ordinal 3) wraps to START because 3 + 1 reaches list.size of 4. UNDETERMINED
    // (ordinal 4) also maps to START.
    fun next(): Weekframe = if (this.ordinal + 1 >= list.size) START else values()[this.ordinal + 1]
    fun previous(): Weekframe = if (this.ordinal - 1 < 0) WEEKEND else values()[this.ordinal - 1]
    
    companion object
    {

        val list: List<Weekframe> = listOf(START, MIDDLE, END, WEEKEND)
        val fullDays: List<DayOfWeek> = DayOfWeek.values().toList()


        fun weekframeOf(date: LocalDateTime, isTimeSensitive: Boolean = false): Weekframe
        {
            var index = settings.weekdays.indexOf(date.dayOfWeek)
            // A day missing from both lists gets index -1 + 5 = 4, which is the fifth weekday's
            // slot.
            if (index < 0) {
                // weekend days are counted after the five weekdays
                index = settings.weekend.value.indexOf(date.dayOfWeek) + 5
            }
            // Time-sensitive mode splits the second and fourth weekdays at noon. For example,
            // index 3 gives MIDDLE at hour 9 and END at hour 14.
            return if (isTimeSensitive) when (index)
            {
                0 -> START
                1 -> if (date.hour < 12) START else MIDDLE
                2 -> MIDDLE
                4 -> END
                3 -> if (date.hour < 12) MIDDLE else END
                else -> if (index < 4) MIDDLE else WEEKEND
            }
            else when (index)
            {
                in 0..1 -> START
                in 2..3 -> MIDDLE
                4 -> END
                else -> WEEKEND
            }
        }

        fun isFullDayOn (weekday: DayOfWeek): Boolean
        {
            return true
        }

        // The day is compared with the frame's final day, which for UNDETERMINED is the last
        // weekend entry.
        fun isLastDayOf(weekframe: Weekframe, day: DayOfWeek): Boolean
        {
            val days = weekframe.days
            return (days[days.size-1] == day)
        }

    }

}
