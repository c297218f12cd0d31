package dependencies

import Attributes.Time.CalendarTimeBlock
import com.russhwolf.settings.Settings
import java.time.DayOfWeek
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The hours the user follows, by weekday. Following is stored under one key as "DAY:hour" pairs;
 * [timeblocks] joins the followed hours of each weekday into runs of consecutive hours.
 */
class SubscriptionCalendar(private val persistentSettings: Settings?) {
    private val followed = MutableStateFlow(load())
    private val blocks = MutableStateFlow(toBlocks(followed.value))
    val timeblocks: StateFlow<List<CalendarTimeBlock>> = blocks.asStateFlow()

    fun isFollowing(weekday: DayOfWeek, hour: Int): Boolean = (weekday to hour) in followed.value

    fun track(weekday: DayOfWeek, hour: Int) = update(followed.value + (weekday to hour))

    fun stopTracking(weekday: DayOfWeek, hour: Int) = update(followed.value - (weekday to hour))

    private fun update(hours: Set<Pair<DayOfWeek, Int>>) {
        followed.value = hours
        blocks.value = toBlocks(hours)
        persistentSettings?.putString(KEY, hours.joinToString(",") { (day, hour) -> "${day.name}:$hour" })
    }

    private fun load(): Set<Pair<DayOfWeek, Int>> =
        persistentSettings?.getStringOrNull(KEY).orEmpty().split(",").mapNotNull { entry ->
            val day = DayOfWeek.entries.firstOrNull { it.name == entry.substringBefore(":") }
            val hour = entry.substringAfter(":").toIntOrNull()?.takeIf { it in 0..23 }
            if (day != null && hour != null) day to hour else null
        }.toSet()

    /**
     * Weekdays in week order, and within each day the runs of consecutive hours; 9, 10 and 13
     * give the blocks 9-10 and 13-13.
     */
    private fun toBlocks(hours: Set<Pair<DayOfWeek, Int>>): List<CalendarTimeBlock> =
        hours.groupBy({ it.first }, { it.second }).toSortedMap().flatMap { (day, dayHours) ->
            val runs = mutableListOf<IntRange>()
            dayHours.sorted().forEach { hour ->
                val last = runs.lastOrNull()
                if (last != null && last.last + 1 == hour) runs[runs.lastIndex] = last.first..hour
                else runs += hour..hour
            }
            runs.map { CalendarTimeBlock(dayOfWeek = day, firstHour = it.first, lastHour = it.last) }
        }

    companion object {
        private const val KEY = "subscription_calendar_followed_hours"
    }
}
