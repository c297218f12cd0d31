package varStrings

import Attributes.Time.CalendarTimeBlock

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime

import libs.Enums.Fidelity
import libs.Extensions.localizedName

/**
 * The followed block in words, e.g. "Monday, 8 AM–11 AM", or "Monday at 8 AM" for a single
 * hour. With [early] only the block's first hour is named.
 */
fun CalendarTimeBlock.toFormattedString(early: Boolean = false): String {
    val start = hourText(firstHour)
    return if (early || isSingle()) {
        localizationProvider.getString("calendar_block_single", dayOfWeek.localizedName, start)
    } else {
        localizationProvider.getString("calendar_block_range", dayOfWeek.localizedName, start, hourText((lastHour + 1) % 24))
    }
}

/** The clock time of the start of [hour] in the locale's way, e.g. "8 AM" or "08:00". */
private fun hourText(hour: Int): String =
    LocalDateTime(LocalDate(2000, 1, 1), LocalTime(hour, 0)).formatTime(Fidelity.LO)
