package com.zenletia.zenletia.android.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.zenletia.zenletia.android.notifications.PeriodicPullScheduler
import dependencies.AppViewModel
import dependencies.LocationController
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext

/**
 * Базовый BroadcastReceiver для всех виджетов.
 * Управляет жизненным циклом виджета и планированием обновлений.
 */
abstract class BaseWidgetReceiver(
) : GlanceAppWidgetReceiver() {

    abstract override val glanceAppWidget: GlanceAppWidget

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Schedules the periodic refresh and also runs one immediately, so a newly placed widget
        // gets data without waiting for the first period.
        WidgetRefreshScheduler.schedule(context)
        WidgetRefreshScheduler.kickOnceNow(context)

        PeriodicPullScheduler.reconcile(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)

        // onDisabled fires when the last widget of this receiver's type is removed, but other
        // widget types may still be placed, so scheduling stops only when none remain.
        if (!WidgetHelper.hasActiveWeatherWidgets(context)) {
            WidgetRefreshScheduler.cancel(context)
            PeriodicPullScheduler.reconcile(context)
        }
    }

    /**
     * Returns before super.onUpdate when updates are disallowed and the app is in the foreground,
     * so neither Glance nor the worker refreshes. A null AppViewModel.shared counts as background.
     */
    @OptIn(KoinInternalApi::class)
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Убеждаемся, что AppViewModel инициализирована
        if (dependencies.AppViewModel.shared == null) {
            // Failures are swallowed, so the update continues even if the shared AppViewModel
            // could not be created.
            runCatching {
                val appViewModel = dependencies.AppViewModel()
                appViewModel.applicationContext = context.applicationContext
                dependencies.AppViewModel.initialize(appViewModel)
            }
        }
        
        // Убеждаемся, что LocationController инициализирован
        if (dependencies.LocationController.sharedOrNull() == null) {
            runCatching {
                // Получаем LocationController из Koin root scope
                val rootScope = GlobalContext.get().scopeRegistry.rootScope
                // If Koin is not started or has no LocationController definition, runCatching
                // leaves the controller uninitialized.
                val locationController: LocationController = rootScope.get(dependencies.LocationController::class, null, null)
                dependencies.LocationController.initialize(locationController)
            }
        }
        
        // Если обновления не разрешены и приложение на переднем плане — пропускаем обновление
        if (!WidgetHelper.allowUpdates && AppViewModel.shared?.isRunningInForeground() == true) return

        // Если обновления разрешены или приложение в фоне — используем обычное обновление
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        
        // Ставим обновление этого виджета в очередь фоновой работы
        WidgetRefreshWorker.enqueue(context, listOf(glanceAppWidget::class.java))
    }
}
