package notifications

import com.zenletia.zenletia.android.notifications.channel

/**
 * The kinds of notification the app sends. Each kind's work is tagged with its own [tag]; its
 * channel is the `channel` extension beside the notification code.
 */
enum class NotificationType {
    SUBSCRIPTION,
    WARNING_ALERT,
    MORNING_REPORT,
    EVENING_HEADS_UP,
    PRECIPITATION_INCOMING,
    CURRENT_TEMPERATURE;

    val tag: String
        get() = "notification_${name.lowercase()}"

    /**
     * The channel this kind is posted on, as the `channel` extension maps it.
     */
    fun getChannel(): Channel = channel
}
