/*
 * Runs one background weather refresh for a default location that follows the device. It first
 * drops movement-triggered runs made stale by a newer recorded transition, then refreshes the
 * current location, pulls the forecast with air quality and hands off to
 * ExternalRefreshCoordinator and MotionActivityTransitionMonitor. Outcomes that retrying can't
 * change end as success, so WorkManager doesn't repeat them; transient failures retry at most
 * twice before also ending as success, and any other error fails the run.
 */
package com.zenletia.zenletia.android.notifications

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters

import zenletia.zenletia.Settings.AppSettings

import com.zenletia.zenletia.android.location.MotionActivityTransitionMonitor

import io.ktor.client.HttpClient

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import location.LocationRefreshMode

import networking.WeatherClient

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PeriodicPullWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    private val httpClient: HttpClient by inject()
    private val settings: AppSettings by inject()

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                // With a fixed default location there is nothing to refresh, and success keeps
                // WorkManager from retrying.
                if (!settings.isDefaultLocationYourCurrent) {
                    return@withContext Result.success()
                }

                val movementTriggered = inputData.getBoolean(KEY_MOVEMENT_TRIGGERED, false)
                // 0 when the key is absent, as for periodic runs whose input is empty, which turns
                // off the staleness check below.
                val transitionTimestamp = inputData.getLong(KEY_TRANSITION_EPOCH_MILLIS, 0L)
                // Skip if a newer movement transition has been recorded since this work was queued
                if (movementTriggered && transitionTimestamp > 0L) {
                    val latestTransitionTimestamp =
                        MotionActivityTransitionMonitor.latestTransitionEpochMillis(applicationContext)
                    // For example, a run queued for a transition at 1000 ms ends without pulling
                    // once a transition at 1500 ms has been recorded.
                    if (latestTransitionTimestamp > transitionTimestamp) {
                        return@withContext Result.success()
                    }
                }

                val location =
                    when (
                        val refreshResult = BackgroundLocationUpdater.refreshDefaultCurrentLocationIfNeeded(
                            context = applicationContext,
                            appSettings = settings,
                            refreshMode = if (movementTriggered) {
                                LocationRefreshMode.MOVEMENT
                            } else {
                                LocationRefreshMode.BACKGROUND
                            }
                        )
                    ) {
                        is BackgroundLocationRefreshResult.Available -> refreshResult.location
                        // Permission, settings or location availability won't change by retrying,
                        // so these end as success.
                        BackgroundLocationRefreshResult.NotCurrentDefault,
                        BackgroundLocationRefreshResult.PermissionMissing,
                        BackgroundLocationRefreshResult.LocationDisabled,
                        BackgroundLocationRefreshResult.Unavailable -> return@withContext Result.success()
                        is BackgroundLocationRefreshResult.RetryableFailure ->
                            return@withContext retryTransientFailure()
                    }
                val client = WeatherClient(httpClient)
                // A null forecast counts as transient and is retried like an IOException.
                val forecast = client.pull(location, includeAqi = true)

                if (forecast == null) {
                    retryTransientFailure()
                } else {
                    forecast.minutely.hasPrecipitation()
                    // Reached only with a non-null forecast, so dependent refreshes and the motion
                    // monitor's reconcile follow a successful pull.
                    ExternalRefreshCoordinator.refresh(
                        applicationContext,
                        settings,
                        "PeriodicPullWorker"
                    )
                    MotionActivityTransitionMonitor.reconcile(applicationContext)
                    Result.success()
                }
            } catch (e: CancellationException) {
                // Rethrown so a stop of the work propagates as cancellation instead of becoming a
                // result; this catch must stay ahead of the Throwable one.
                throw e
            } catch (e: IOException) {
                retryTransientFailure()
            } catch (_: Throwable) {
                // Any other error counts as permanent: failure, with no retry.
                Result.failure()
            }
        }
    }

    /**
     * runAttemptCount starts at 0, so attempts 0 and 1 ask for a retry with backoff and the third
     * gives up with success.
     */
    private fun retryTransientFailure(): Result =
        if (runAttemptCount < MAX_TRANSIENT_RETRIES) Result.retry() else Result.success()

    companion object {
        const val UNIQUE_WORK_NAME = "weather-periodic-pull"
        const val KEY_MOVEMENT_TRIGGERED = "movement_triggered"
        const val KEY_TRANSITION_EPOCH_MILLIS = "transition_epoch_millis"
        private const val MAX_TRANSIENT_RETRIES = 2

        // Periodic runs carry no input, so both movement keys read their defaults and the run
        // counts as a plain background refresh.
        fun inputData(): Data = Data.EMPTY
    }
}
