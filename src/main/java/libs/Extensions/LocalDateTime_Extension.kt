package libs.Extensions

import Cast.Time.TimeCast
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Settings.settings
import java.time.DayOfWeek
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.until

// Offsets the current UTC time (not the receiver) by the given hours.minutes offset
fun LocalDateTime.plus(offset: Double, timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime {
	val (hoursOffset, minutesOffset) = offset.toIntPair()
	return TimeCast.utcNow.plusHours(hoursOffset, timeZone).plusMinutes(minutesOffset, timeZone)
}

/**
 * Adds through an Instant, so hours skipped or repeated at a zone shift still count as elapsed
 * hours.
 */
fun LocalDateTime.plusHours(hoursToAdd: Int, timeZone: TimeZone = forecast.time.tz.raw): LocalDateTime =
	toInstant(timeZone).plus(hoursToAdd, DateTimeUnit.HOUR).toLocalDateTime(timeZone)

fun LocalDateTime.plusMinutes(minutesToAdd: Int, timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime =
	toInstant(timeZone).plus(minutesToAdd.minutes).toLocalDateTime(timeZone)

fun LocalDateTime.atStartOfHour(isSet: Boolean = true): LocalDateTime =
	if (isSet) LocalDateTime(year, month, dayOfMonth, hour, 0, 0, 0) else this

fun LocalDateTime.atStartOfMinute(): LocalDateTime =
	LocalDateTime(year, month, dayOfMonth, hour, minute, 0, 0)

fun LocalDateTime.minusHours(hoursToRemove: Int): LocalDateTime =
	plusHours(hoursToRemove * -1)

fun LocalDateTime.Companion.convert(epochMillis: Long, timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime {
	return Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(timeZone)
}

fun LocalDateTime.hoursBetween(end: LocalDateTime, isInclusive: Boolean = false): Int {
	// Non-inclusive counts only the hours strictly inside the range, by moving both ends one hour
	// inward. For example, 10:00 to 14:00 gives 2, and inclusive gives 4 + 1 = 5.
	return this.let { if (!isInclusive) this.plusHours(1) else it }
		.hoursBetween(end.let { if (!isInclusive) end.minusHours(1) else it }).toInt() + if (isInclusive) 1 else 0
}

/**
 * Truncates to whole hours, so 119 minutes gives 1.
 */
fun LocalDateTime.hoursBetween(end: LocalDateTime): Long =
	toInstant(TimeZone.currentSystemDefault()).until(end.toInstant(TimeZone.currentSystemDefault()), DateTimeUnit.HOUR)

/**
 * The result is signed from this to `from`, rounded up from whole minutes. For example, 10:40 to
 * 12:10 without ignoreMinutes is 90 min, so 1.5 becomes 2. The reverse is 1.5 below zero, which
 * ceil makes -1 and then abs makes 1.
 */
fun LocalDateTime.hours(from: LocalDateTime, absoluteValue: Boolean = true, ignoreMinutes: Boolean = true): Long {
	return atStartOfHour(ignoreMinutes)
		.toInstant(TimeZone.currentSystemDefault())
		.until(from.atStartOfHour(ignoreMinutes).toInstant(TimeZone.currentSystemDefault()), DateTimeUnit.MINUTE)
		.div(60.0).run {
			(if (absoluteValue) abs(ceil(this)) else ceil(this)).toLong()
		}
}

/**
 * Minute resolution, so 90 minutes gives 1.5.
 */
fun LocalDateTime.hoursBetweenPrecise(end: LocalDateTime): Double =
	toInstant(TimeZone.currentSystemDefault()).until(end.toInstant(TimeZone.currentSystemDefault()), DateTimeUnit.MINUTE) / 60.0

fun LocalDateTime.minutesBetween(end: LocalDateTime): Long =
	toInstant(TimeZone.currentSystemDefault()).until(end.toInstant(TimeZone.currentSystemDefault()), DateTimeUnit.MINUTE)

fun LocalDateTime.minutesFrom(end: LocalDateTime, absoluteValue: Boolean = true, ignoreSeconds: Boolean = true): Long =
	(if (ignoreSeconds) date.atTime(hour, minute) else this).toInstant(TimeZone.currentSystemDefault()).until(
		(if (ignoreSeconds) end.date.atTime(end.hour, end.minute) else end).toInstant(TimeZone.currentSystemDefault()),
		DateTimeUnit.MINUTE
	).toDouble().let { (if (absoluteValue) abs(ceil(it)) else ceil(it)).toLong() }

/**
 * Measured against the forecast's current time in the forecast zone, not the device clock. The
 * result is negative for past times.
 */
fun LocalDateTime.minutesFromNow(): Int =
	toInstant(forecast.time.tz.raw)
		.minus(forecast.time.now.datetime.toInstant(forecast.time.tz.raw))
		.inWholeMinutes.toInt()

val LocalDateTime.onWeekend: Boolean get() = settings.weekend.value.contains(dayOfWeek)

fun LocalDateTime.Companion.now(): LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

fun LocalDateTime.roundTo(nearest: Int): LocalDateTime {
	// Rounds the minute of the day to the nearest multiple of `nearest`, which must be positive.
	// Seconds are dropped.
	val newTime = ((minute + hour * 60) / nearest.toDouble()).roundToInt() * nearest

	// The rounded value can reach 1440, so the extra day carries over. For example, 23:53 rounded
	// to 15 gives 96 * 15 = 1440, which is the next day at 00:00.
	val deltaTime = newTime / 60
	val minOfHour = newTime % 60

	val day = deltaTime / 24
	val hour = deltaTime % 24

	return date.plus(day, DateTimeUnit.DAY).atTime(hour, minOfHour)
}

/**
 * Returns the start of this week.
 *
 * The start of the week is determined by the first day of the week provided as parameter.
 * The default is Monday.
 *
 * @param firstDayOfWeek the first day of the week
 * @return the date representing the start of the week
 */
fun LocalDateTime.startOfWeek(firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY): LocalDateTime {
	// Check the difference between the start of the week and the current date and adjust if needed
	val daysSinceStart = (this.date.dayOfWeek.ordinal - firstDayOfWeek.ordinal + 7) % 7

	// Subtract the difference to get to the start of the week
	val date = this.date.minus(daysSinceStart, DateTimeUnit.DAY)

	// Return the start of the week date
	return LocalDateTime(date, LocalTime(0, 0, 0, 0))
}

// Function to convert from a given time zone to UTC
fun LocalDateTime.toUtc(originalTimeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime {
	// Convert LocalDateTime to an Instant in the original time zone
	val instant = toInstant(originalTimeZone)

	// Convert Instant back to LocalDateTime in UTC
	return instant.toLocalDateTime(TimeZone.UTC)
}

fun LocalDateTime.isWeekday() = dayOfWeek in settings.weekdays
