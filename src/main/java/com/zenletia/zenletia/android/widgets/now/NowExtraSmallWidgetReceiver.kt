/*
 * Ties the extra-small Now widget's receiver to one NowExtraSmallWidget; unlike the other Now
 * receivers, it starts no clock tick.
 */
package com.zenletia.zenletia.android.widgets.now

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [NowExtraSmallWidget].
 */
class NowExtraSmallWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NowExtraSmallWidget()
}
