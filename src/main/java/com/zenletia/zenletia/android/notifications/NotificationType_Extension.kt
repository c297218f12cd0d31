/*
 * Maps each notification type to the channel it posts on; both daily reports share the
 * daily-summary channel, and this exhaustive when needs a branch for every new enum entry.
 */
package com.zenletia.zenletia.android.notifications

import notifications.Channel
import notifications.NotificationType

val NotificationType.channel: Channel
    get() {
        return when (this) {
            NotificationType.SUBSCRIPTION -> Channel.SUBSCRIPTION
            NotificationType.WARNING_ALERT -> Channel.SEVERE_WEATHER
            NotificationType.MORNING_REPORT -> Channel.DAILY_SUMMARY
            NotificationType.EVENING_HEADS_UP -> Channel.DAILY_SUMMARY
            NotificationType.PRECIPITATION_INCOMING -> Channel.PRECIPITATION
            NotificationType.CURRENT_TEMPERATURE -> Channel.CURRENT_TEMPERATURE
        }
    }
