package varStrings

import Props.Units.TimeFormat

import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.toJavaLocalDateTime

import libs.Enums.Fidelity
import libs.Extensions.minutesFromNow

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * How the current locale writes clock times: MERI when its short time pattern has a day-period
 * marker (2:05 PM), MILI otherwise (14:05).
 */
internal val localeTimeFormat: TimeFormat
    get() {
        val pattern = (DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()) as? SimpleDateFormat)?.toPattern()
        return if (pattern != null && pattern.contains('a')) TimeFormat.MERI else TimeFormat.MILI
    }

/**
 * The clock time in the locale's way. HI always shows the minutes ("2:05 PM", "14:05"); LO drops
 * them on the 12-hour clock when they are zero ("2 PM"). With [relative], a time within the next
 * hour is given as minutes from the forecast's now ("in 25 min") and a past or present time as
 * "now".
 */
fun LocalDateTime.formatTime(fidelity: Fidelity = Fidelity.HI, relative: Boolean = false): String {
    if (relative) {
        val minutes = minutesFromNow()
        if (minutes <= 0) return localizationProvider.getString("now")
        if (minutes < 60) return localizationProvider.getString("in_x_minutes", minutes)
    }
    val pattern = when (localeTimeFormat) {
        TimeFormat.MERI -> if (fidelity == Fidelity.LO && minute == 0) "h a" else "h:mm a"
        TimeFormat.MILI -> "HH:mm"
    }
    return toJavaLocalDateTime().format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()))
}

/**
 * The span from [start] to [end] as clock times joined by a dash, e.g. "2:05 PM–2:40 PM".
 */
fun LocalDateTime.Companion.formatTimeRange(start: TimePoint, end: TimePoint): String =
    "${start.datetime.formatTime(Fidelity.LO)}–${end.datetime.formatTime(Fidelity.LO)}"
