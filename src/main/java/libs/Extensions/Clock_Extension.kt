package libs.Extensions

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn

/** The device's date today. */
fun Clock.today(): LocalDate = todayIn(TimeZone.currentSystemDefault())

/** The device's date tomorrow. */
fun Clock.tomorrow(): LocalDate = today().plus(1, DateTimeUnit.DAY)

/** The first date of the next weekend of the settings, as [firstDayOfNextWeekend] counts it from today. */
fun Clock.firstDateOfWeekend(): LocalDate = today().firstDayOfNextWeekend()
