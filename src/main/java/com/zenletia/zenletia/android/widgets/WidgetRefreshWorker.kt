/*
 * Runs as a one-time WorkManager job that refreshes the widget classes named in its input. doWork
 * reads those names and may stop early while the app is in front. It then picks a location,
 * refreshing the current one in the background when that is the default, and fetches the forecast
 * with air quality. The result is serialized once. The same JSON, timestamp and clock format go
 * into the state of each placed instance of each class that loads, and each instance is redrawn.
 * enqueue builds the input through getWorkInputData, which uses the same keys doWork reads back.
 */
package com.zenletia.zenletia.android.widgets

import android.content.Context
import android.text.format.DateFormat
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import Props.Units.TimeFormat
import zenletia.zenletia.Settings.getSettings
import com.zenletia.zenletia.android.notifications.BackgroundLocationRefreshResult
import com.zenletia.zenletia.android.notifications.BackgroundLocationUpdater
import dependencies.AppViewModel
import io.ktor.client.HttpClient
import java.io.IOException
import kotlinx.serialization.json.Json
import networking.WeatherClient
import networking.sources.Cache
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Pulls the forecast of the default location and writes it, with the time it was written and the
 * clock format, into the state of every placed widget of the classes in its input; then redraws
 * them.
 */
class WidgetRefreshWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    /**
     * Resolved from Koin on first use, since inject() is lazy; the same client serves the
     * WeatherClient made in each run of this worker.
     */
    private val httpClient: HttpClient by inject()

    override suspend fun doWork(): Result {
        // A missing widget list ends the run as success, not failure, so WorkManager neither
        // retries it nor reports it as failed.
        val names = inputData.getStringArray(KEY_WIDGETS) ?: return Result.success()
        // Like BaseWidgetReceiver.onUpdate, an unforced refresh waits while the app is in front
        // and has not allowed updates.
        if (!inputData.getBoolean(KEY_FORCE, false) &&
            !WidgetHelper.allowUpdates && AppViewModel.shared?.isRunningInForeground() == true
        ) return Result.success()

        val settings = getSettings()
        // When the default is the current location, a background refresh is tried first. Any
        // result other than Available, or an Available without a location, falls back to the
        // stored location.
        val location = if (settings.isDefaultLocationYourCurrent) {
            (BackgroundLocationUpdater.refreshDefaultCurrentLocationIfNeeded(applicationContext, settings)
                as? BackgroundLocationRefreshResult.Available)?.location ?: settings.location.value
        } else settings.location.value
        // Without a usable location the run ends as success, so no retry is scheduled.
        if (location.isNull(true)) return Result.success()

        // An IOException and a null result both reach the elvis. runAttemptCount starts at 0 and
        // MAX_RETRIES is 2, so runs 0 and 1 retry and run 2 fails: at most three tries.
        val cache = try {
            WeatherClient(httpClient).fetch(location, settings.source.value, includeAqi = true)
        } catch (e: IOException) {
            null
        } ?: return if (runAttemptCount < MAX_RETRIES) Result.retry() else Result.failure()

        // Encoded once and shared by every widget updated below.
        val json = Json.encodeToString(Cache.serializer(), cache)
        // Follows the device's 24-hour setting at refresh time, MILI when it is on and MERI
        // otherwise, and is stored by constant name.
        val clockFormat = if (DateFormat.is24HourFormat(applicationContext)) TimeFormat.MILI else TimeFormat.MERI
        val now = System.currentTimeMillis()
        val manager = GlanceAppWidgetManager(applicationContext)
        // A name that no longer loads as a class is skipped, and the other names still refresh.
        names.forEach { name ->
            @Suppress("UNCHECKED_CAST")
            val widgetClass = runCatching { Class.forName(name) as Class<out GlanceAppWidget> }.getOrNull()
                ?: return@forEach
            val widget = widgetClass.getDeclaredConstructor().newInstance()
            // State is written before update so the redraw reads the new values; a class with no
            // placed widgets does nothing.
            manager.getGlanceIds(widgetClass).forEach { id ->
                updateAppWidgetState(applicationContext, id) { prefs ->
                    prefs[WidgetStateKeys.cachedForecast] = json
                    prefs[WidgetStateKeys.lastUpdated] = now
                    prefs[WidgetStateKeys.clockFormat] = clockFormat.name
                }
                widget.update(applicationContext, id)
            }
        }
        return Result.success()
    }

    companion object {
        private const val KEY_WIDGETS = "widgets"
        private const val KEY_FORCE = "force"
        private const val MAX_RETRIES = 2

        /**
         * Stores each class by Class.name, the form that Class.forName in doWork loads back; force
         * defaults to false.
         */
        fun getWorkInputData(widgets: List<Class<out GlanceAppWidget>>, force: Boolean = false): Data =
            workDataOf(
                KEY_WIDGETS to widgets.map { it.name }.toTypedArray(),
                KEY_FORCE to force,
            )

        /**
         * Refreshes [widgets] once, now. [force] refreshes them even while the app is in front.
         */
        fun enqueue(context: Context, widgets: List<Class<out GlanceAppWidget>>, force: Boolean = false) {
            val request = OneTimeWorkRequestBuilder<WidgetRefreshWorker>()
                .setInputData(getWorkInputData(widgets, force))
                .build()
            // This is a plain enqueue, not unique work, so each call adds its own run.
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
