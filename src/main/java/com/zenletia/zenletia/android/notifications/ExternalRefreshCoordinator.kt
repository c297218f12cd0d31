/*
 * Fans out one refresh request to widgets, the temperature notification and the pull schedule, and
 * each step runs independently of the others.
 */
package com.zenletia.zenletia.android.notifications

import android.content.Context

import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.getSettings

import com.zenletia.zenletia.android.widgets.WidgetHelper
import com.zenletia.zenletia.android.widgets.WidgetRefreshWorker

object ExternalRefreshCoordinator {

    /**
     * Refreshes active weather widgets, the current temperature notification and the
     * periodic pull schedule on behalf of the given refresh source.
     */
    fun refresh(
        context: Context,
        appSettings: AppSettings = getSettings(),
        source: String
    ) {
        val appContext = context.applicationContext

        // Widgets are enqueued with force only when at least one weather widget is active.
        if (WidgetHelper.hasActiveWeatherWidgets(appContext)) {
            WidgetRefreshWorker.enqueue(appContext, WidgetHelper.list, force = true)
        }

        // The foreground service starts only when the current temperature notification setting is
        // on.
        if (appSettings.notificationCurrentTemperature.value) {
            TemperatureForegroundService.startSafely(
                context = appContext,
                action = "ACTION_REFRESH_WEATHER",
                source = source
            )
        }

        // Reconciled on every call, whatever the widget and notification checks found.
        PeriodicPullScheduler.reconcile(appContext, appSettings)
    }
}
