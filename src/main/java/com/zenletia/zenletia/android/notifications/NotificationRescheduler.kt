/*
 * Brings queued notification work into line with the current settings. Each of five notification
 * kinds is enqueued when its toggle is on and cancelled when it is off, and periodic pulls are
 * reconciled afterwards. The receiver calls it after boot or clock changes, and any caller can run
 * it again at any time.
 */
package com.zenletia.zenletia.android.notifications

import android.content.Context
import android.content.Intent
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.getSettings
import notifications.Channel
import notifications.NotificationType
import notifications.Timer

object NotificationRescheduler {
    /**
     * When no argument is passed, getSettings() is evaluated on every call. The receiver passes
     * the instance it resolved instead.
     */
    fun ensureNotificationsScheduled(context: Context, settings: AppSettings = getSettings()) {
        val scheduler = NotificationScheduler(context)

        val today = settings.notificationTodaySummary.value
        // Because enqueue cancels by tag before adding work, running this repeatedly, for example
        // after every boot, leaves one job per enabled tag rather than stacking duplicates.
        if (today.isEnabled) {
            scheduler.enqueue(
                channel = NotificationType.MORNING_REPORT.getChannel(),
                tag = NotificationType.MORNING_REPORT.tag,
                timer = Timer.Recurring(
                    hour = today.sendAt.hour,
                    minute = today.sendAt.minute
                )
            )
        } else {
            scheduler.cancel(
                channel = NotificationType.MORNING_REPORT.getChannel(),
                tag = NotificationType.MORNING_REPORT.tag
            )
        }

        val tomorrow = settings.notificationTomorrowSummary.value
        if (tomorrow.isEnabled) {
            scheduler.enqueue(
                channel = NotificationType.EVENING_HEADS_UP.getChannel(),
                tag = NotificationType.EVENING_HEADS_UP.tag,
                timer = Timer.Recurring(
                    hour = tomorrow.sendAt.hour,
                    minute = tomorrow.sendAt.minute
                )
            )
        } else {
            scheduler.cancel(
                channel = NotificationType.EVENING_HEADS_UP.getChannel(),
                tag = NotificationType.EVENING_HEADS_UP.tag
            )
        }

        val precipitationAlert = settings.notificationPrecipitationAlert.value
        // Precipitation and the two summaries expose isEnabled, while severe weather and current
        // temperature below are plain booleans tested directly.
        if (precipitationAlert.isEnabled) {
            scheduler.enqueue(
                channel = Channel.PRECIPITATION,
                tag = NotificationType.PRECIPITATION_INCOMING.tag,
                timer = Timer.Recurring(30L, null, null, 0L)
            )
        } else {
            scheduler.cancel(
                channel = Channel.PRECIPITATION,
                tag = NotificationType.PRECIPITATION_INCOMING.tag
            )
        }

        val severeWeather = settings.notificationSevereWeather.value
        if (severeWeather) {
            scheduler.enqueue(
                channel = Channel.SEVERE_WEATHER,
                tag = NotificationType.WARNING_ALERT.tag,
                timer = Timer.Recurring(30L, null, null, 0L)
            )
        } else {
            scheduler.cancel(
                channel = Channel.SEVERE_WEATHER,
                tag = NotificationType.WARNING_ALERT.tag
            )
        }

        val currentTemperature = settings.notificationCurrentTemperature.value
        if (currentTemperature) {
            scheduler.enqueue(
                channel = Channel.CURRENT_TEMPERATURE,
                tag = NotificationType.CURRENT_TEMPERATURE.tag,
                timer = Timer.Recurring(30L, null, null, 0L)
            )
        } else {
            scheduler.cancel(
                channel = Channel.CURRENT_TEMPERATURE,
                tag = NotificationType.CURRENT_TEMPERATURE.tag
            )
            // Turning current temperature off also stops TemperatureForegroundService; stopService
            // does nothing if that service is not running.
            context.stopService(Intent(context, TemperatureForegroundService::class.java))
        }

        // Periodic background pulls are reconciled regardless of the
        // notification toggles above.
        PeriodicPullScheduler.reconcile(context, settings)
    }
}
