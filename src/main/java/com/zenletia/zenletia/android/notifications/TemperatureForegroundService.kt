package com.zenletia.zenletia.android.notifications

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.getSettings

import com.zenletia.zenletia.android.MainActivity
import com.zenletia.zenletia.android.models.toResource

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import networking.WeatherClient

import notifications.Channel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Keeps an ongoing notification with the current temperature of the default location on the
 * current-temperature channel. Each ACTION_REFRESH_WEATHER start pulls the forecast again and
 * updates the notification.
 */
class TemperatureForegroundService : Service(), KoinComponent {

    private val httpClient: HttpClient by inject()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationChannels(this)
        // A foreground service must show its notification right away; the temperature follows.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification("…", 0),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
        if (intent?.action == ACTION_REFRESH_WEATHER) {
            scope.launch { refresh() }
        }
        return START_NOT_STICKY
    }

    /**
     * Pulls the forecast of the default location, makes it the shared one, and shows its current
     * temperature. A failed pull leaves the notification as it is.
     */
    private suspend fun refresh() {
        val settings = getSettings()
        val location = settings.location.value
        if (location.isNull(true)) return
        val forecast = runCatching { WeatherClient(httpClient).pull(location) }.getOrNull() ?: return
        // The forecast's parts read it through Forecast.shared while they are linked.
        Forecast.shared = forecast
        if (!forecast.lateinit()) return
        val hour = forecast.hourly.firstHour
        val temperature = hour.get(settings.temperatureEndpoint)?.str ?: return
        val text = listOf(temperature, location.displayName).filter { it.isNotBlank() }.joinToString(" · ")
        runCatching {
            NotificationManagerCompat.from(this)
                .notify(NOTIFICATION_ID, notification(text, hour.weather.icon.toResource() ?: 0))
        }.onFailure { Log.w(TAG, "Could not post the current temperature", it) }
    }

    private fun notification(text: String, icon: Int): Notification {
        val open = PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(this, Channel.CURRENT_TEMPERATURE.id)
            .setSmallIcon(if (icon != 0) icon else android.R.drawable.stat_notify_more)
            .setContentTitle(text)
            .setContentIntent(open)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "TemperatureService"
        private const val NOTIFICATION_ID = 7301
        const val ACTION_REFRESH_WEATHER = "ACTION_REFRESH_WEATHER"
        const val EXTRA_SOURCE = "source"

        /**
         * Starts the service in the foreground with [action]; [source] names the caller. When
         * the system refuses a foreground start from the background, it is only logged.
         */
        fun startSafely(context: Context, action: String, source: String) {
            val intent = Intent(context, TemperatureForegroundService::class.java)
                .setAction(action)
                .putExtra(EXTRA_SOURCE, source)
            try {
                ContextCompat.startForegroundService(context, intent)
            } catch (e: IllegalStateException) {
                // ForegroundServiceStartNotAllowedException is an IllegalStateException.
                Log.w(TAG, "Foreground start from $source not allowed", e)
            }
        }
    }
}
