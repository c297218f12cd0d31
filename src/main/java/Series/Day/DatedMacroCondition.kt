/*
 * Pairs a date with a possibly null macro condition for run detection.
 */
package Series.Day

import zenletia.zenletia.Attributes.Conditions.Macro

import kotlinx.datetime.LocalDate

data class DatedMacroCondition(val macro: Macro?, val date: LocalDate)
