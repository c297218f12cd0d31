/*
 * Extends kotlinx LocalDate with display formatting built from month and weekday abbreviations,
 * and with calendar arithmetic for week starts, weekend starts, week numbers, day distances and
 * consecutive runs. Several members read shared state. natural uses the forecast's today and
 * tomorrow, and daysFromToday uses Forecast.shared's today. The weekend and week-start defaults
 * come from settings, so results change when those values change. isToday instead reads the system
 * clock in the default time zone.
 */
package libs.Extensions

import Attributes.Time.Day.NaturalDay
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Settings.settings
import java.time.DayOfWeek
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

/**
 * The cast lets a plain DateTimeUnit reach the date-based minus; a time-based unit would throw
 * ClassCastException.
 */
private fun LocalDate.minus(days: Int, unit: DateTimeUnit): LocalDate = this.minus(days, unit as DateTimeUnit.DateBased)


fun LocalDate.formatDateRange(otherDate: LocalDate, locale: String = "en"): String {
    // Any locale other than "fr" falls back to English, and months are looked up by ordinal, so
    // each list must start at January.
    val months: List<String> = if (locale == "fr") MonthsShort.french else MonthsShort.english
    val month1 = months[this.month.ordinal]
    val month2 = months[otherDate.month.ordinal]

    // Month equality ignores the year, so Mar 3 and Mar 9 give "Mar 3 - 9" even when the years
    // differ.
    return if (this.month == otherDate.month) {
        "$month1 ${this.dayOfMonth} - ${otherDate.dayOfMonth}"
    } else {
        "$month1 ${this.dayOfMonth} - $month2 ${otherDate.dayOfMonth}"
    }
}


fun LocalDate.formatAbbreviatedDayMonthDate(onSingleLine: Boolean = true): String {
    val dayOfWeek = this.dayOfWeek.abbreviated
    val month = this.month.abbreviated
    val day = dayOfMonth
    val line = if (onSingleLine) { ", " } else { "\n" }
    return "$dayOfWeek$line$month $day"
}

/**
 * Checks run in order today, tomorrow, weekend, so a tomorrow that falls on a weekend reports
 * Tomorrow.
 */
val LocalDate.natural: NaturalDay
    get() {
        val time: LocalDateTime = this.atTime(0, 0)
        val today = forecast.time.today
        val tomorrow = forecast.time.tomorrow

        if (time.date == today) {
            return NaturalDay.Today
        }
        if (time.date == tomorrow) {
            return NaturalDay.Tomorrow
        }
        if (time.onWeekend) {
            return NaturalDay.Weekend
        }
        return NaturalDay.Weekdays
    }

val LocalDate.abbreviatedMonthDate: String
    get() {
        val month = this.month.abbreviated
        val day = dayOfMonth
        return "$month $day"
    }

fun LocalDate.formatAbbreviatedDayDate(isShortened: Boolean = false): String {
    // Shortening keeps only the first two characters of the abbreviation.
    val formattedDay = if (isShortened) dayOfWeek.abbreviated.take(2) else dayOfWeek.abbreviated
    return "$formattedDay $dayOfMonth"
}

fun LocalDate.formatDayMonthDate(): String {
    val day = dayOfWeek
    val month = month
    val date = dayOfMonth
    // Uses the enum values directly rather than abbreviations, e.g. "MONDAY, JANUARY 5".
    return "$day, $month $date"
}

fun LocalDate.formatShortenedDayMonthDate(): String {
    val day = dayOfWeek.abbreviated
    val month = month.abbreviated
    val date = dayOfMonth
    return "$day, $month $date"
}

fun LocalDate.daysTo(other: LocalDate, absoluteValue: Boolean = true): Int {
    // daysUntil is negative when other is earlier; absoluteValue drops that sign.
    return if (absoluteValue) Math.abs(this.daysUntil(other)) else this.daysUntil(other)
}

/**
 * Future dates give positive counts and past dates give negative ones.
 */
val LocalDate.daysFromToday: Int
    get() = Forecast.shared.time.today.daysTo(this, absoluteValue = false)

/**
 * Rotates the week to begin at weekStartsOn, and the index of this date's weekday is the number of
 * days to step back. With a SUNDAY start the order is SUN..SAT, so a Wednesday steps back 3 days.
 */
fun LocalDate.firstDateOfWeek(weekStartsOn: DayOfWeek = DayOfWeek.MONDAY): LocalDate {

    // Calculate how many days back to go in order to return the first day of the week
    var daysToFirstDay: MutableList<DayOfWeek> = mutableListOf()

    // the days from the starting point to the end of the week
    for (i in weekStartsOn.ordinal until DayOfWeek.values().size) {
        daysToFirstDay.add(DayOfWeek.values()[i])
    }

    // the days from the beginning of the week to the starting point
    if (weekStartsOn.ordinal != 0) {
        for (i in 0 until weekStartsOn.ordinal) {
            daysToFirstDay.add(DayOfWeek.values()[i])
        }
    }

    // the days from the starting point to the current day
    val daysFromFirstDay = daysToFirstDay.indexOf(this.dayOfWeek)

    return this.minus(daysFromFirstDay, DateTimeUnit.DAY)

}

/**
 * Only the first weekend day and the weekend's length are used; the weekend is rebuilt as
 * consecutive days from that start.
 */
fun LocalDate.firstDayOfNextWeekend(firstWeekendDay: DayOfWeek = settings.weekend.value.first(), weekendLength: Int = settings.weekend.value.count()): LocalDate {
    fun addDaysToDayOfWeek(week: DayOfWeek, i: Int): DayOfWeek {
         return DayOfWeek.values()[(week.ordinal + i) % 7]
    }

    val today: DayOfWeek = this.dayOfWeek
    val nextWeekend: List<DayOfWeek> = (0 until weekendLength).map { addDaysToDayOfWeek(firstWeekendDay, it) }

    if (today in nextWeekend) {
        // Inside the weekend, the result is moved to the next occurrence of the first weekend day;
        // a Saturday start on a Saturday gives (7-5+5+6)%7+1 = 7.
        val daysFromToday = (7 - today.ordinal + (firstWeekendDay.ordinal) + 6) % 7 + 1
        return this.plus(daysFromToday, DateTimeUnit.DAY)
    }

    // Outside the weekend this counts days forward; Wednesday (2) to Saturday (5) gives 3.
    val daysFromToday = (firstWeekendDay.ordinal - today.ordinal + 7) % 7
    return this.plus(daysFromToday, DateTimeUnit.DAY)

}

fun LocalDate.numDatesAfterIn(list: List<LocalDate>): Int {
    var count = 0
    for (date in list) {
        // Only strictly later dates count; equal dates and an empty list add nothing.
        if (date.compareTo(this) > 0) {
            count += 1
        }
    }
    return count
}

fun LocalDate.weekOfYear(firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY): Int {
    val jan1st = LocalDate(year = this.year, monthNumber = 1, dayOfMonth = 1)
    val daysSinceStartOfYear = this.dayOfYear - 1
    // shift counts the days of the first week that fall before Jan 1. With Jan 1 on a Wednesday
    // and a Monday start, shift is 2, so Jan 6 gives (5+2)/7+1 = 2.
    val shift = (jan1st.dayOfWeek.ordinal - firstDayOfWeek.ordinal + 7) % 7
    return (daysSinceStartOfYear + shift) / 7 + 1
}

fun LocalDate.Companion.isConsecutiveDays(list: List<LocalDate>): Boolean {
    // Empty or single-element lists give true; the list must ascend by exactly one day per pair.
    val consecutiveDays = list.zipWithNext().all { it.first.daysUntil(it.second) == 1 }
    return consecutiveDays
}

fun LocalDate.isInSameWeekAs(other: LocalDate): Boolean {
    // Always compares Monday-started weeks, whatever settings hold.
    return this.firstDateOfWeek() == other.firstDateOfWeek()
}


val LocalDate.isFirstDayOfWeek: Boolean
    get() = this.dayOfWeek == settings.weekdays.first()

val LocalDate.isLeapYear: Boolean
    get() {
        val year = this.year
        // Century years are leap only when divisible by 400: 1900 is not, 2000 is.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)
    }

val LocalDate.isToday: Boolean
    get() = this == Clock.System.todayIn(TimeZone.currentSystemDefault())
