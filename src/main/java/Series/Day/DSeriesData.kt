package Series.Day

import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Timeframe.isTrailing

import kotlinx.datetime.LocalDate

fun conditionRunAtEdge(
    days: List<DatedMacroCondition>,
    from: Edge,
    minConsecutiveDays: Int,
    dropLeadingDay: Boolean,
): Pair<Macro, LocalDate>? {
    // Trailing scans newest first; dropLeadingDay only applies from the leading edge.
    val ordered = if (from.isTrailing) {
        days.asReversed()
    } else if (dropLeadingDay) {
        days.drop(1)
    } else {
        days
    }
    val seed = ordered.firstOrNull() ?: return null
    val macro = seed.macro ?: return null
    val run = ordered.takeWhile { it.macro == macro }
    // A minimum below 1 is treated as 1.
    if (run.size < minConsecutiveDays.coerceAtLeast(1)) return null
    // For a trailing run this is its earliest date.
    return macro to run.last().date
}
