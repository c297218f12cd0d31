/*
 * Hands NowLargeWidget the system's widget broadcasts and, after the base class handles them,
 * begins the ClockTickReceiver broadcast on first placement and on each update.
 */
package com.zenletia.zenletia.android.widgets.now

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver
import com.zenletia.zenletia.android.widgets.clock.ClockTickReceiver

/**
 * The receiver of [NowLargeWidget]; placing or updating the widget starts the clock tick.
 */
class NowLargeWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NowLargeWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        ClockTickReceiver.beginBroadcast(context)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Repeats the start on every update, so the tick is begun again whenever the system
        // refreshes these widgets, not only on first placement.
        ClockTickReceiver.beginBroadcast(context)
    }
}
