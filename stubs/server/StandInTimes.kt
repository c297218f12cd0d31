// Stand-in (stubs/server, compiled with the tests only): time formats the stand-in server writes.
package stubs.server

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.toLocalDateTime

/** [instant] cut down to the start of its hour. */
fun Instant.startOfHour(): Instant = Instant.fromEpochSeconds(epochSeconds - Math.floorMod(epochSeconds, 3600L))

/** [instant] cut down to the start of its minute. */
fun Instant.startOfMinute(): Instant = Instant.fromEpochSeconds(epochSeconds - Math.floorMod(epochSeconds, 60L))

fun Instant.plusSeconds(seconds: Long): Instant = Instant.fromEpochSeconds(epochSeconds + seconds)

private fun two(value: Int) = value.toString().padStart(2, '0')

/** "2030-01-01T10:00:00Z". */
fun Instant.isoUtc(): String {
    val t = toLocalDateTime(TimeZone.UTC)
    return "${t.date}T${two(t.hour)}:${two(t.minute)}:${two(t.second)}Z"
}

/** "2030-01-01T10:00Z", the Met Office form. */
fun Instant.isoUtcMinutes(): String {
    val t = toLocalDateTime(TimeZone.UTC)
    return "${t.date}T${two(t.hour)}:${two(t.minute)}Z"
}

/** "+02:00". */
fun UtcOffset.text(): String {
    val total = totalSeconds
    val sign = if (total < 0) "-" else "+"
    val abs = kotlin.math.abs(total)
    return "$sign${two(abs / 3600)}:${two(abs % 3600 / 60)}"
}

/** "2030-01-01T12:00:00+02:00", or without seconds when [seconds] is false. */
fun Instant.isoOffset(offset: UtcOffset, seconds: Boolean = true): String {
    val t: LocalDateTime = toLocalDateTime(offset.asTimeZone())
    val time = "${two(t.hour)}:${two(t.minute)}" + if (seconds) ":${two(t.second)}" else ""
    return "${t.date}T$time${offset.text()}"
}
