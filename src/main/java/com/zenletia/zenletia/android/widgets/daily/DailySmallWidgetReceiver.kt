/*
 * Hands BaseWidgetReceiver its DailySmallWidget, built once for each receiver object.
 */
package com.zenletia.zenletia.android.widgets.daily

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [DailySmallWidget].
 */
class DailySmallWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = DailySmallWidget()
}
