/*
 * Asks Glance to redraw every placed instance of each listed widget type, one type after another,
 * so that one failing type does not stop the rest. The list is a getter, so each call of
 * refreshAll builds fresh widget objects; updateAll looks up the placed widgets by the object's
 * class, so a new object still reaches the widgets already on screen.
 */
package com.zenletia.zenletia.android.widgets

import android.content.Context
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.updateAll
import com.zenletia.zenletia.android.widgets.daily.DailyLargeWidget
import com.zenletia.zenletia.android.widgets.daily.DailySmallWidget
import com.zenletia.zenletia.android.widgets.daily.DailyWideWidget
import com.zenletia.zenletia.android.widgets.daily.DailyWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyBarChartWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyDailyLargeWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyDailyWideWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyDailyWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyLargeWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlySmallWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyWideWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyWidget
import com.zenletia.zenletia.android.widgets.now.NowExtraSmallWidget
import com.zenletia.zenletia.android.widgets.now.NowLargeWidget
import com.zenletia.zenletia.android.widgets.now.NowWideWidget
import com.zenletia.zenletia.android.widgets.now.NowWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionCalendarLargeWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionLargeWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionWideWidget
import kotlin.coroutines.cancellation.CancellationException

/**
 * Утилита для обновления всех виджетов погоды.
 */
object WeatherWidgetRefresher {

    /**
     * Tag for the per-widget failure warnings; it stays within the 23 characters that older
     * Android versions accept for log tags.
     */
    private const val TAG = "WeatherWidgetRefresh"

    /**
     * Список всех виджетов для обновления.
     */
    private val widgets: List<GlanceAppWidget> get() = listOf(
        NowExtraSmallWidget(),
        NowWidget(),
        NowWideWidget(),
        NowLargeWidget(),
        HourlySmallWidget(),
        HourlyWidget(),
        HourlyWideWidget(),
        HourlyLargeWidget(),
        HourlyDailyWidget(),
        HourlyDailyWideWidget(),
        HourlyDailyLargeWidget(),
        HourlyBarChartWidget(),
        DailySmallWidget(),
        DailyWidget(),
        DailyWideWidget(),
        DailyLargeWidget(),
        SubscriptionWideWidget(),
        SubscriptionLargeWidget(),
        SubscriptionCalendarLargeWidget()
    )

    /**
     * Обновляет все виджеты погоды.
     *
     * @param context Контекст.
     */
    suspend fun refreshAll(context: Context) {
        // Runs in sequence in the caller's coroutine, so with 19 types listed, one slow update
        // delays all later ones.
        for (widget in widgets) {
            try {
                widget.updateAll(context)
            } catch (e: CancellationException) {
                // Cancellation is rethrown first, so a cancelled caller ends the loop instead of
                // having the cancellation logged as a failure while the loop carries on.
                throw e
            } catch (e: Throwable) {
                // Any other error is only logged, and the loop moves on to the next type;
                // refreshAll then returns normally, so a caller cannot tell a partial refresh from
                // a full one.
                Log.w(TAG, "Failed to refresh ${widget::class.simpleName}", e)
            }
        }
    }
}
