/*
 * Enqueues the widget refresh worker with WorkManager, both as a periodic job and as a one-off
 * run. Each is kept under its own unique name, requires a network connection, and gets the full
 * widget registry as input. cancel removes both by those names.
 */
package com.zenletia.zenletia.android.widgets

import android.content.Context
import android.os.Build

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

object WidgetRefreshScheduler {
    fun schedule(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val input = WidgetRefreshWorker.getWorkInputData(WidgetHelper.list)

        // With a 30-minute interval and a 5-minute flex, each run may start in the last 5 minutes
        // of its 30-minute period. Failed runs retry with exponential backoff starting at 1
        // minute.
        val periodic =
            PeriodicWorkRequestBuilder<WidgetRefreshWorker>(
                30, TimeUnit.MINUTES,   // interval
                5,  TimeUnit.MINUTES    // flex
            )
                .setInputData(input)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .build()

        // KEEP leaves an already enqueued periodic job untouched, so calling schedule again
        // neither resets its timing nor replaces its input data.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                PERIODIC_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                periodic
            )
    }

    fun kickOnceNow(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val input = WidgetRefreshWorker.getWorkInputData(WidgetHelper.list)

        val once = OneTimeWorkRequestBuilder<WidgetRefreshWorker>()
            .setInputData(input)
            .setConstraints(constraints)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Expedited only on API 31 and later. When the expedited quota is used up, the
                    // request runs as ordinary work instead of failing.
                    setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }
            }
            .build()

        // KEEP drops this request while a run with the same name is still pending or running.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(ONE_TIME_WORK_NAME, ExistingWorkPolicy.KEEP, once)
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).also { wm ->
            wm.cancelUniqueWork(PERIODIC_WORK_NAME)
            wm.cancelUniqueWork(ONE_TIME_WORK_NAME)
        }
    }

    private const val PERIODIC_WORK_NAME = "zenletia-widget-refresh_periodic"
    private const val ONE_TIME_WORK_NAME = "zenletia-widget-refresh_once"
}
