package Settings

import libs.HourMinute
import kotlinx.serialization.Serializable

/**
 * A daily summary notification: whether it is sent, and at what local time.
 */
@Serializable
data class NotificationSummary(
    val isEnabled: Boolean,
    val sendAt: HourMinute,
)
