package libs

import kotlinx.serialization.Serializable

/**
 * A time of day to the minute, e.g. 22:30, without a date or a zone.
 */
@Serializable
data class HourMinute(val hour: Int, val minute: Int)
