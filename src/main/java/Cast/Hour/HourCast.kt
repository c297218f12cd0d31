package Cast.Hour

import kotlinx.datetime.LocalDateTime

private const val MINUTES_IN_COMPLETE_HOUR = 60

private val COMPLETE_MINUTE_NUMBERS = (0 until MINUTES_IN_COMPLETE_HOUR).toSet()

/**
 * Size sixty plus set equality rules out duplicates; every start must share hourStart's date and
 * hour, with zero seconds.
 */
fun hasCompleteMinuteStarts(
    starts: List<LocalDateTime>,
    hourStart: LocalDateTime
): Boolean = starts.size == MINUTES_IN_COMPLETE_HOUR
        && hourStart.minute == 0
        && hourStart.second == 0
        && hourStart.nanosecond == 0
        && starts.all { time ->
    time.date == hourStart.date && time.hour == hourStart.hour && time.second == 0 && time.nanosecond == 0
}
        && starts.map { it.minute }.toSet() == COMPLETE_MINUTE_NUMBERS
