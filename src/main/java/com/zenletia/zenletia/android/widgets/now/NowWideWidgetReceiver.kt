package com.zenletia.zenletia.android.widgets.now

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver
import com.zenletia.zenletia.android.widgets.clock.ClockTickReceiver

/**
 * The receiver of [NowWideWidget]; placing the widget starts the clock tick.
 */
class NowWideWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NowWideWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        ClockTickReceiver.beginBroadcast(context)
    }
}
