package libs.Extensions

import zenletia.zenletia.Settings.settings

import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

/** The day's short name in the device's language, e.g. "Mon". */
val DayOfWeek.abbreviated: String
    get() = getDisplayName(TextStyle.SHORT, Locale.getDefault())

/** The day's full name in the device's language, e.g. "Monday". */
fun DayOfWeek.getLocalizedName(): String = getDisplayName(TextStyle.FULL, Locale.getDefault())

/** The day's full name in the device's language, as [getLocalizedName] gives it. */
@get:JvmName("localizedNameOf")
val DayOfWeek.localizedName: String
    get() = getLocalizedName()

/** The day after, Sunday being followed by Monday. */
val DayOfWeek.next: DayOfWeek
    get() = plus(1)

/** Whether the day is one of the weekend days of the settings. */
val DayOfWeek.onWeekend: Boolean
    get() = settings.weekend.value.contains(this)

/**
 * Whether each day follows the one before it in the week, wrapping from Sunday to Monday, e.g.
 * Saturday, Sunday, Monday. Fewer than two days count as consecutive.
 */
fun isConsecutive(vararg days: DayOfWeek): Boolean =
    days.toList().zipWithNext().all { (first, second) -> first.next == second }

/** The full name of [day] in the device's language, as [DayOfWeek.getLocalizedName] gives it. */
@JvmName("getLocalizedNameOf")
fun getLocalizedName(day: DayOfWeek): String = day.getLocalizedName()
