/*
 * Plain JVM tests of how TimePoint turns ISO text into a wall-clock LocalDateTime, steps by its
 * resolution and rounds for display. Text with an offset or Z becomes the given zone's local time;
 * with no zone, or no offset in the text, the written time stands.
 */
package zenletia.zenletia.Props.Point

import Props.Points.TimeZonePoint
import com.zenletia.zenletia.android.PlainJvm
import kotlinx.datetime.LocalDateTime
import libs.Enums.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class TimePointJvmTest {
    private val rome = TimeZonePoint("Europe/Rome")

    @Test
    fun instantsWithAnOffsetTurnIntoTheWallClockOfTheZone() {
        // March: Rome is UTC+1.
        assertEquals(LocalDateTime(2026, 3, 1, 13, 0), TimePoint("2026-03-01T12:00:00Z", rome).datetime)
        // 14:30 at +03:00 is 11:30 UTC, so 12:30 in Rome; the next line's 06:30:15 at -05:00 is
        // 11:30:15 UTC, 12:30:15 in Rome.
        assertEquals(LocalDateTime(2026, 3, 1, 12, 30), TimePoint("2026-03-01T14:30+03:00", rome).datetime)
        assertEquals(LocalDateTime(2026, 3, 1, 12, 30, 15), TimePoint("2026-03-01T06:30:15-05:00", rome).datetime)
        // July: summer time, UTC+2.
        assertEquals(LocalDateTime(2026, 7, 1, 14, 0), TimePoint("2026-07-01T12:00:00Z", rome).datetime)
    }

    @Test
    fun withoutAZoneOrAnOffsetTheWrittenTimeIsKept() {
        // No zone is given, so the Z is not applied and 12:00 stays.
        assertEquals(LocalDateTime(2026, 3, 1, 12, 0), TimePoint("2026-03-01T12:00:00Z").datetime)
        assertEquals(LocalDateTime(2026, 3, 1, 9, 45), TimePoint("2026-03-01T09:45", rome).datetime)
        // A date alone parses to midnight; the next line joins a separate time string to the date.
        assertEquals(LocalDateTime(2026, 3, 1, 0, 0), TimePoint("2026-03-01", rome).datetime)
        assertEquals(LocalDateTime(2026, 3, 1, 18, 5), TimePoint("2026-03-01", "18:05", rome).datetime)
    }

    @Test
    fun plusStepsByTheResolution() {
        val start = LocalDateTime(2026, 3, 31, 23, 30)
        // Two hour steps carry 23:30 on 31 March over midnight into 1 April; a week step adds
        // seven days.
        assertEquals(LocalDateTime(2026, 4, 1, 1, 30), (TimePoint(start, Duration.HOUR) + 2).datetime)
        assertEquals(LocalDateTime(2026, 3, 31, 23, 45), (TimePoint(start, Duration.MINUTE) + 15).datetime)
        assertEquals(LocalDateTime(2026, 4, 7, 23, 30), (TimePoint(start, Duration.WEEK) + 1).datetime)
    }

    @Test
    fun hoursShowAtTheStartOfTheirHour() {
        val time = LocalDateTime(2026, 3, 1, 14, 35)
        // An hour resolution drops the 35 minutes; a minute resolution leaves the time as it is.
        assertEquals(LocalDateTime(2026, 3, 1, 14, 0), time.displayDatetimeFor(Duration.HOUR))
        assertEquals(time, time.displayDatetimeFor(Duration.MINUTE))
    }
}
