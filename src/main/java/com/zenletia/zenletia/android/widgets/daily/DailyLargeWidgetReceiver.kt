/*
 * Hands BaseWidgetReceiver the DailyLargeWidget it serves; each receiver object builds its own
 * instance.
 */
package com.zenletia.zenletia.android.widgets.daily

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [DailyLargeWidget].
 */
class DailyLargeWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = DailyLargeWidget()
}
