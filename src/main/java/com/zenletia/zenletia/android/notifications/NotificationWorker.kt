package com.zenletia.zenletia.android.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import Series.Precip.PEventParallelStream
import Series.Precip.PEventStream

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.getSettings

import com.zenletia.zenletia.android.models.toResource

import io.ktor.client.HttpClient

import java.io.IOException

import location.Location

import networking.WeatherClient
import networking.sources.ForecastLocationIdentity

import notifications.Channel
import notifications.NotificationHistory
import notifications.NotificationType

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * This cap is file-private, so PeriodicPullWorker cannot see it and keeps its own
 * MAX_TRANSIENT_RETRIES.
 */
private const val MAX_LOCATION_RETRIES = 2

/**
 * Posts one notification for the work NotificationScheduler enqueued. Pushed work carries its
 * title, message and icon; scheduled work carries only its tag, and the text comes from the
 * forecast of the default location: the day's summary, the precipitation outlook compared with
 * the last one told, or the first weather alert. The current temperature is handed to
 * TemperatureForegroundService.
 */
class NotificationWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    private val httpClient: HttpClient by inject()
    private val history: NotificationHistory by inject()

    override suspend fun doWork(): Result {
        val channel = Channel.entries.firstOrNull { it.id == inputData.getString(KEY_CHANNEL_ID) }
            ?: return Result.failure()
        val title = inputData.getString(KEY_TITLE)
        val message = inputData.getString(KEY_MESSAGE)
        if (title != null && message != null) {
            post(channel, title, message, inputData.getInt(KEY_SMALL_ICON, 0), title.hashCode())
            return Result.success()
        }

        val tag = inputData.getString(KEY_TAG) ?: return Result.failure()
        val type = NotificationType.entries.firstOrNull { it.tag == tag } ?: NotificationType.SUBSCRIPTION
        if (type == NotificationType.CURRENT_TEMPERATURE) {
            TemperatureForegroundService.startSafely(
                context = applicationContext,
                action = TemperatureForegroundService.ACTION_REFRESH_WEATHER,
                source = "NotificationWorker"
            )
            return Result.success()
        }

        val settings = getSettings()
        val location = location(settings) ?: return retryOrGiveUp()
        val forecast = try {
            WeatherClient(httpClient).pull(location)
        } catch (e: IOException) {
            null
        } ?: return retryOrGiveUp()
        // The forecast's parts read it through Forecast.shared while they are linked.
        Forecast.shared = forecast
        if (!forecast.lateinit()) return retryOrGiveUp()

        val text = when (type) {
            NotificationType.PRECIPITATION_INCOMING -> precipitationText(forecast, location)
            NotificationType.WARNING_ALERT -> forecast.alerts.list.firstOrNull()?.let { alert ->
                listOfNotNull(alert.title, alert.description).joinToString(" ")
            }
            NotificationType.EVENING_HEADS_UP ->
                forecast.daily.days.firstOrNull { it.daysFromToday == 1 }?.summary?.joinToString(" ")
            else -> forecast.daily.today.summary.joinToString(" ")
        }
        if (!text.isNullOrBlank()) {
            val icon = forecast.hourly.firstHour.weather.icon.toResource() ?: 0
            post(channel, location.displayName.ifBlank { channel.title }, text, icon, tag.hashCode())
        }
        return Result.success()
    }

    /**
     * The default location; the current one is refreshed first. Null when it can't be had yet.
     */
    private suspend fun location(settings: AppSettings): Location? {
        val refreshed = if (settings.isDefaultLocationYourCurrent) {
            BackgroundLocationUpdater.refreshDefaultCurrentLocationIfNeeded(applicationContext, settings)
        } else null
        return (refreshed as? BackgroundLocationRefreshResult.Available)?.location
            ?: settings.location.value.takeUnless { it.isNull(true) }
    }

    private fun retryOrGiveUp(): Result =
        if (runAttemptCount < MAX_LOCATION_RETRIES) Result.retry() else Result.success()

    /**
     * The precipitation outlook of the next hours and minutes at [location], compared with the
     * last one told there, which it then replaces in the history; null when there is nothing new
     * to tell.
     */
    private fun precipitationText(forecast: Forecast, location: Location): String? {
        // After a change of place the last outlook counts as none, as before a first check.
        if (history.lastPrecipitationPlace?.matches(location) != true) history.clearPrecipitation()
        val hours = forecast.hourly.hours.drop(forecast.hourly.firstHourIndex).take(PRECIPITATION_HOURS)
        // Minutes without a wet one count as none, so a rain ahead is told from the hours.
        val stream = PEventParallelStream(
            liveMinutely = PEventStream(forecast.minutely.minutes).takeIf { it.events.isNotEmpty() },
            liveHourly = PEventStream(hours),
        )
        stream.lateinit()
        // The next check compares against the last outlook told, so one that tells nothing (a
        // rain beyond the proximity, or held back by quiet hours) leaves the history as it is; a
        // told one is kept with where its first precipitation starts and stops.
        if (stream.substrings.isEmpty()) return null
        stream.firstStart = stream.firstStart ?: (stream.liveMinutely?.firstStart ?: stream.liveHourly.firstStart)?.datetime
        stream.firstStop = stream.firstStop ?: (stream.liveMinutely?.firstStop ?: stream.liveHourly.firstStop)?.datetime
        history.lastPrecipitation.value = stream
        history.lastPrecipitationPlace = ForecastLocationIdentity.from(location)
        return stream.substrings.takeIf { it.isNotEmpty() }?.joinToString(" ")
    }

    /**
     * Posts on [channel] (creating the channels first) with the action that opens the activity
     * named in the input.
     */
    private fun post(channel: Channel, title: String, message: String, icon: Int, id: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return
        NotificationChannels(applicationContext)

        val builder = NotificationCompat.Builder(applicationContext, channel.id)
            .setSmallIcon(if (icon != 0) icon else android.R.drawable.stat_notify_more)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
        inputData.getString(KEY_ACTION_INTENT_CLASS)?.let { className ->
            val intent = Intent(applicationContext, Class.forName(className)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                applicationContext,
                id,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.setContentIntent(pendingIntent)
            inputData.getString(KEY_ACTION_LABEL)?.let { builder.addAction(0, it, pendingIntent) }
        }
        NotificationManagerCompat.from(applicationContext).notify(id, builder.build())
    }

    companion object {
        const val KEY_CHANNEL_ID = "channel_id"
        const val KEY_TAG = "tag"
        const val KEY_ACTION_LABEL = "action_label"
        const val KEY_ACTION_INTENT_CLASS = "action_intent_class"
        const val KEY_TITLE = "title"
        const val KEY_MESSAGE = "message"
        const val KEY_SMALL_ICON = "small_icon"

        /** Hours ahead the precipitation outlook looks at. */
        private const val PRECIPITATION_HOURS = 24
    }
}
