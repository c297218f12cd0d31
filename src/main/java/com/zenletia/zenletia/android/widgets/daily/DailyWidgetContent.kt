/*
 * Slices the daily forecast from its first day and draws each day with GlanceDayCell. The whole
 * block is clickable with widget.launchAction(Section.DAILY).
 */
package com.zenletia.zenletia.android.widgets.daily

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import zenletia.zenletia.Cast.Forecast
import com.zenletia.zenletia.android.widgets.BaseWidget
import com.zenletia.zenletia.android.widgets.components.GlanceDayCell
import navigation.Section

/**
 * The Daily widgets: the next [days] days from today, side by side, or one per line when
 * [vertical].
 */
@Composable
fun DailyWidgetContent(widget: BaseWidget, forecast: Forecast, days: Int, vertical: Boolean = false) {
    // Days before indexOfFirstDay are dropped. With indexOfFirstDay 1 and days 5, entries 1 to 5
    // show, and fewer if the list runs out.
    val shown = forecast.daily.days.drop(forecast.daily.indexOfFirstDay).take(days)
    val modifier = GlanceModifier.fillMaxWidth().clickable(widget.launchAction(Section.DAILY))
    if (vertical) {
        Column(modifier = modifier) {
            shown.forEach { day -> GlanceDayCell(day, widget, GlanceModifier.padding(vertical = 2.dp), row = true) }
        }
    } else {
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
            // Each cell takes an equal share of the width through defaultWeight.
            shown.forEach { day -> GlanceDayCell(day, widget, GlanceModifier.defaultWeight()) }
        }
    }
}
