/*
 * Keeps WorkManager's background weather pulls in step with the settings and permissions.
 * reconcile checks isEligible and either enqueues the unique periodic PeriodicPullWorker job or
 * cancels it along with any pending movement refresh. Eligibility needs the current location as
 * default, location permission, background location permission from Android 10 on, at least one
 * widget or background notification in use, and tier access. kickOnceNow enqueues a single run
 * under one of two unique names, so a new request replaces a pending one of the same kind while a
 * movement run and a plain run can be queued side by side.
 */
package com.zenletia.zenletia.android.notifications

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.getSettings

import com.zenletia.zenletia.android.widgets.WidgetHelper

import java.util.concurrent.TimeUnit

import location.hasBackgroundLocationFeatureAccess

object PeriodicPullScheduler {

    private const val ONE_TIME_WORK_NAME = "weather-periodic-pull-once"
    private const val MOVEMENT_WORK_NAME = "weather-location-transition-refresh"

    fun schedule(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Runs about every 25 minutes, inside a 5-minute flex window at the end of each period; a
        // retried run backs off exponentially starting at 1 minute.
        val request = PeriodicWorkRequestBuilder<PeriodicPullWorker>(
            repeatInterval = 25,
            repeatIntervalTimeUnit = TimeUnit.MINUTES,
            flexTimeInterval = 5,
            flexTimeIntervalUnit = TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            .setInputData(PeriodicPullWorker.inputData())
            .build()

        // UPDATE changes an already enqueued job in place rather than cancelling and re-enqueueing
        // it, so calling schedule on every reconcile keeps the job's schedule running.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PeriodicPullWorker.UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            request
        )
    }

    fun reconcile(context: Context, appSettings: AppSettings = getSettings()) {
        if (isEligible(context, appSettings)) {
            schedule(context)
        } else {
            cancel(context)
        }
    }

    /**
     * Cancels the periodic job and any queued movement refresh; a queued plain one-time pull under
     * ONE_TIME_WORK_NAME is not cancelled here.
     */
    fun cancel(context: Context) {
        val appContext = context.applicationContext
        val manager = WorkManager.getInstance(appContext)
        manager.cancelUniqueWork(PeriodicPullWorker.UNIQUE_WORK_NAME)
        manager.cancelUniqueWork(MOVEMENT_WORK_NAME)
    }

    fun isEligible(context: Context, appSettings: AppSettings = getSettings()): Boolean {
        val appContext = context.applicationContext!!
        val hasLocationPermission =
            hasPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ||
                hasPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Background location permission only exists from Android 10 onwards
        val hasBackgroundLocationPermission =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                hasPermission(appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // One active widget or one enabled notification is enough; the three summary and
        // precipitation settings hold a value with isEnabled, the severe-weather and temperature
        // ones a plain boolean.
        val hasBackgroundFeatureInUse =
            WidgetHelper.hasActiveWeatherWidgets(appContext) ||
                appSettings.notificationTodaySummary.value.isEnabled ||
                appSettings.notificationTomorrowSummary.value.isEnabled ||
                appSettings.notificationPrecipitationAlert.value.isEnabled ||
                appSettings.notificationSevereWeather.value ||
                appSettings.notificationCurrentTemperature.value

        // Every condition must hold: for example, with the current location as default and all
        // permissions granted but no widget and every notification off, the result is false and
        // reconcile cancels the work.
        return appSettings.isDefaultLocationYourCurrent &&
            hasLocationPermission &&
            hasBackgroundLocationPermission &&
            hasBackgroundFeatureInUse &&
            hasBackgroundLocationFeatureAccess(
                tier = appSettings.tier.value,
                isActiveSubscriptionOnDeprecatedProduct = appSettings.isActiveSubscriptionOnDeprecatedProduct.value
            )
    }

    private fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Enqueues one network-constrained pull; transitionEpochMillis, when given, lets the worker
     * drop the run if a later transition is recorded before it starts.
     */
    fun kickOnceNow(
        context: Context,
        movementTriggered: Boolean = false,
        transitionEpochMillis: Long? = null,
    ) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val inputData = Data.Builder()
            .putBoolean(PeriodicPullWorker.KEY_MOVEMENT_TRIGGERED, movementTriggered)
            .apply {
                // Left out when null, so the worker reads its 0 default and skips its staleness
                // check.
                if (transitionEpochMillis != null) {
                    putLong(
                        PeriodicPullWorker.KEY_TRANSITION_EPOCH_MILLIS,
                        transitionEpochMillis
                    )
                }
            }
            .build()

        val requestBuilder = OneTimeWorkRequestBuilder<PeriodicPullWorker>()
            .setConstraints(constraints)
            .setInputData(inputData)

        // On Android 12 and later, movement refreshes ask to run expedited. If the expedited quota
        // is used up, they still run as ordinary work.
        if (movementTriggered && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }

        val request = requestBuilder.build()

        // REPLACE cancels an unfinished request under the same name, so repeated kicks of one kind
        // collapse into the newest.
        WorkManager.getInstance(context).enqueueUniqueWork(
            if (movementTriggered) MOVEMENT_WORK_NAME else ONE_TIME_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request
        )
    }
}
