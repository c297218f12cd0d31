/*
 * Ties the large Subscription widget's receiver to one SubscriptionLargeWidget instance that draws
 * its widgets.
 */
package com.zenletia.zenletia.android.widgets.subscriptions

import androidx.glance.appwidget.GlanceAppWidget
import com.zenletia.zenletia.android.widgets.BaseWidgetReceiver

/**
 * The receiver of [SubscriptionLargeWidget].
 */
class SubscriptionLargeWidgetReceiver : BaseWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SubscriptionLargeWidget()
}
