package Settings

import libs.HourMinute
import kotlinx.serialization.Serializable

/**
 * The precipitation alert: whether it is on, how many hours ahead an hourly start is announced
 * ([proximity]), and the optional quiet hours from [quietHours] first to second.
 */
@Serializable
data class PrecipitationAlert(
    val isEnabled: Boolean,
    val proximity: Proximity,
    val withQuietHours: Boolean,
    val quietHours: Pair<HourMinute, HourMinute>,
) {
    /**
     * Hours before an hourly precipitation start; 0 announces only starts in the current hour.
     */
    @Serializable
    enum class Proximity(val value: Int) {
        CURRENT_HOUR(0),
        ONE_HOUR(1),
        TWO_HOURS(2),
        THREE_HOURS(3),
    }
}
