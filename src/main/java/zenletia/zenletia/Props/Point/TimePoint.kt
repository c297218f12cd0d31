package zenletia.zenletia.Props.Point

import Props.Points.MacroTimePoint
import Props.Points.TimeZonePoint

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.forecast

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.datetime.toInstant
import kotlinx.datetime.toKotlinInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.until
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import libs.Enums.Duration
import libs.Enums.Fidelity
import libs.Extensions.atStartOfHour

import varStrings.formatTime

/**
 * A point in time of the forecast, held as the wall-clock time of the forecast's place
 * ([datetime]) with the span it stands for ([res]): a minute, an hour, a day or a week.
 *
 * The string constructors read the ISO forms the sources send. A string with an offset ("…Z",
 * "+01:00", with or without seconds) is an instant and is turned into the wall-clock time of the
 * zone given; without a zone, or for a string without an offset, the wall-clock time is kept as
 * written.
 */
@Serializable
class TimePoint(
    @Serializable(with = LocalDateTimeIso8601Serializer::class)
    var datetime: LocalDateTime,
    val res: Duration = Duration.MINUTE
) {
    /**
     * Parses an ISO date-time, or a bare ISO date (taken at midnight), e.g.
     * "2026-03-01T12:00:00Z" in Europe/Rome gives 13:00 on March 1.
     */
    constructor(string: String, tz: TimeZonePoint? = null, res: Duration = Duration.MINUTE) :
        this(parse(string, tz), res)

    /** A date ("2026-03-01") and a wall-clock time ("HH:mm") already in the zone [tz]. */
    @Suppress("UNUSED_PARAMETER")
    constructor(date: String, time: String, tz: TimeZonePoint, res: Duration = Duration.MINUTE) :
        this(LocalDateTime(LocalDate.parse(date.trim().take(10)), LocalTime.parse(time.trim())), res)

    @Transient
    private var natural: MacroTimePoint? = null

    /** The hour of the day, 0 to 23. */
    val hr: Int get() = datetime.hour

    val weekday: DayOfWeek get() = datetime.dayOfWeek

    /**
     * Where the time falls: its timeframe of the day, its part of the week and, once
     * [makeNatural] has run, whether it is in daylight.
     */
    val macro: MacroTimePoint
        get() = natural ?: MacroTimePoint(date = datetime, timeframe = timeframeAt(hr))

    /** The number of the day in the forecast's daily list: 0 for its first day. */
    val day: Int
        get() {
            val first = forecast.daily.days.firstOrNull()?.time?.datetime?.date ?: forecast.time.today
            return first.until(datetime.date, DateTimeUnit.DAY)
        }

    /** The number of the hour in the forecast's hourly list: 0 for its first hour. */
    val index: Int
        get() {
            val first = forecast.hourly.hours.firstOrNull()?.time?.datetime ?: forecast.time.firstHour
            return (between(first.atStartOfHour(), datetime.atStartOfHour()) / 60).toInt()
        }

    /** The number of the minute in the forecast's minutely list: 0 for its first minute. */
    val mindex: Int
        get() {
            val first = forecast.minutely.minutes.firstOrNull()?.time?.datetime ?: forecast.time.now.datetime
            return between(first, datetime).toInt()
        }

    /** The clock time in full, e.g. "2:05 PM" or "14:05"; hours show at the start of the hour. */
    val string: String
        get() = datetime.displayDatetimeFor(res).formatTime(Fidelity.HI)

    /** The clock time without minutes when they are zero, e.g. "2 PM" or "14:00". */
    val shortenedString: String
        get() = datetime.displayDatetimeFor(res).formatTime(Fidelity.LO)

    /** The shortened time without its day-period marker, e.g. "2" or "7:42". */
    val shortestString: String
        get() = shortenedString.substringBefore(' ').substringBefore('\u202F').replaceFirst(Regex("^0(?=\\d)"), "").ifEmpty { "0" }

    /**
     * Marks the time as daylight or darkness by the sunrise and sunset of its day in the
     * forecast. A day without both times is judged by the timeframe: morning and afternoon count
     * as daylight.
     */
    fun makeNatural() {
        val timeframe = timeframeAt(hr)
        val sunDay = forecast.daily.days.firstOrNull { it.time.datetime.date == datetime.date }
        val sunrise = sunDay?.sunrise?.datetime
        val sunset = sunDay?.sunset?.datetime
        val isLight = if (sunrise != null && sunset != null) {
            datetime >= sunrise && datetime < sunset
        } else {
            timeframe == Timeframe.MORNING || timeframe == Timeframe.AFTERNOON
        }
        natural = MacroTimePoint(
            date = datetime,
            timeframe = timeframe,
            visualTimeframe = if (isLight) Timeframe.LIGHT else Timeframe.DARK
        )
    }

    /** The time [amount] spans of its own resolution later, e.g. one hour later for an hour. */
    operator fun plus(amount: Int): TimePoint {
        val unit = when (res) {
            Duration.MINUTE -> DateTimeUnit.MINUTE
            Duration.HOUR -> DateTimeUnit.HOUR
            Duration.DAY -> DateTimeUnit.DAY
            Duration.WEEK -> DateTimeUnit.WEEK
        }
        return TimePoint(datetime.toInstant(TimeZone.UTC).plus(amount, unit, TimeZone.UTC).toLocalDateTime(TimeZone.UTC), res)
    }

    override fun toString(): String = datetime.toString()

    companion object {
        /**
         * The timeframe of an hour of the day: overnight until 6, morning until noon, afternoon
         * until 18, evening until 22, then night.
         */
        private fun timeframeAt(hour: Int): Timeframe = when (hour) {
            in 0..5 -> Timeframe.OVERNIGHT
            in 6..11 -> Timeframe.MORNING
            in 12..17 -> Timeframe.AFTERNOON
            in 18..21 -> Timeframe.EVENING
            else -> Timeframe.NIGHT
        }

        /** Minutes from [from] to [to], both read as wall-clock times of one zone. */
        private fun between(from: LocalDateTime, to: LocalDateTime): Long =
            from.toInstant(TimeZone.UTC).until(to.toInstant(TimeZone.UTC), DateTimeUnit.MINUTE)

        private fun parse(string: String, tz: TimeZonePoint?): LocalDateTime {
            val text = string.trim()
            if (text.length == 10) return LocalDateTime(LocalDate.parse(text), LocalTime(0, 0))
            val hasOffset = text.endsWith("Z") || text.endsWith("z") ||
                Regex("[+-]\\d{2}(:?\\d{2})?(:\\d{2})?$").containsMatchIn(text.substringAfter('T'))
            if (!hasOffset) return LocalDateTime.parse(text)
            val offsetDateTime = java.time.OffsetDateTime.parse(text.replace('z', 'Z'))
            return if (tz != null) {
                offsetDateTime.toInstant().toKotlinInstant().toLocalDateTime(tz.raw)
            } else {
                LocalDateTime.parse(offsetDateTime.toLocalDateTime().toString())
            }
        }
    }
}

/**
 * Hourly values show at the start of their hour; other durations keep the exact time.
 */
fun LocalDateTime.displayDatetimeFor(duration: Duration): LocalDateTime {
    return if (duration == Duration.HOUR) atStartOfHour() else this
}
