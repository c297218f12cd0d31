/*
 * Supplies BaseWidgetReceiver with the HourlyDailyWidget it serves; each receiver object makes its
 * own.
 */
package com.zenletia.zenletia.android.widgets.hourly

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [HourlyDailyWidget].
 */
class HourlyDailyWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HourlyDailyWidget()
}
