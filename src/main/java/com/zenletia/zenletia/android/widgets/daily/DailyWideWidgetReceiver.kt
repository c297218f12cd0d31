/*
 * Gives BaseWidgetReceiver the DailyWideWidget it serves, built once for each receiver object.
 */
package com.zenletia.zenletia.android.widgets.daily

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [DailyWideWidget].
 */
class DailyWideWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = DailyWideWidget()
}
