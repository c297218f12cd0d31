/*
 * Holds start and end LocalDateTime values; unlike RichTimespan, it carries no @Serializable
 * annotation.
 */
package Attributes.Time

import kotlinx.datetime.LocalDateTime

data class Timespan(
	val start: LocalDateTime,
	val end: LocalDateTime)
