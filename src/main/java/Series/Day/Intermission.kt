/*
 * Holds one condition's appearance across weeks: per-week date sets, dominated phases per week,
 * the earliest date and how probable it is.
 */
package Series.Day

import Series.Day.Week.WeekframeCast

import zenletia.zenletia.Attributes.Condition.Probability
import zenletia.zenletia.Attributes.Conditions.Conditional

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
class Intermission(
    val condition: Conditional, var probability: Probability, val days: List<Set<LocalDate>?>,
    val phases: List<WeekframeCast?>,
    val begins: LocalDate,
) {
    val isExpected: Boolean
        get() = probability == Probability.HIGH
    val isUnexpected: Boolean
        get() = probability == Probability.LOW
    val occursThisWeek: Boolean
        get() {
            // A present first set counts even when empty, unlike next week.
            return days[0] != null
        }
    val occursNextWeek: Boolean
        get() {
            // Reads the second entry, so days needs at least two.
            return days[1]?.isNotEmpty() == true
        }
}
