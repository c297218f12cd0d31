/*
 * Lists the app's notification channels with each one's fixed id, Android importance level and
 * whether its notifications may badge the launcher icon.
 */
package notifications

import android.app.NotificationManager
import dependencies.localizationProvider

/**
 * The app's notification channels. Title and description are localized when read, from the keys
 * "channel_<id>_title" and "channel_<id>_description".
 */
enum class Channel(val id: String, val importance: Int, val showBadge: Boolean) {
    /**
     * Each id also forms the title and description keys, so renaming one changes which strings are
     * read.
     */
    SUBSCRIPTION("subscription", NotificationManager.IMPORTANCE_DEFAULT, true),
    SEVERE_WEATHER("severe_weather", NotificationManager.IMPORTANCE_HIGH, true),
    DAILY_SUMMARY("daily_summary", NotificationManager.IMPORTANCE_DEFAULT, false),
    PRECIPITATION("precipitation", NotificationManager.IMPORTANCE_HIGH, true),
    /**
     * LOW importance posts without sound.
     */
    CURRENT_TEMPERATURE("current_temperature", NotificationManager.IMPORTANCE_LOW, false);

    val title: String
        get() = localizationProvider.getString("channel_${id}_title")

    val description: String
        get() = localizationProvider.getString("channel_${id}_description")
}
