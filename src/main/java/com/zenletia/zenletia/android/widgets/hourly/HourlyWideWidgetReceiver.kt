/*
 * Supplies BaseWidgetReceiver with the HourlyWideWidget it serves, one per receiver object.
 */
package com.zenletia.zenletia.android.widgets.hourly

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [HourlyWideWidget].
 */
class HourlyWideWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = HourlyWideWidget()
}
