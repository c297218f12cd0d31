/*
 * Slices the hourly forecast from firstHourIndex and cuts it into rows of GlanceHourCell. When
 * days is positive, it adds a faint divider and a row of GlanceDayCell. The whole column is
 * clickable with widget.launchAction(Section.TIMELINE).
 */
package com.zenletia.zenletia.android.widgets.hourly

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.unit.ColorProvider
import zenletia.zenletia.Cast.Forecast
import com.zenletia.zenletia.android.widgets.BaseWidget
import com.zenletia.zenletia.android.widgets.components.GlanceDayCell
import com.zenletia.zenletia.android.widgets.components.GlanceHorizontalDivider
import com.zenletia.zenletia.android.widgets.components.GlanceHourCell
import navigation.Section

/**
 * The Hourly widgets: the next [hours] hours from now in rows of [perRow], and, for the
 * Hourly-Daily ones, the next [days] days below a divider.
 */
@Composable
fun HourlyWidgetContent(widget: BaseWidget, forecast: Forecast, hours: Int, perRow: Int = hours, days: Int = 0) {
    Column(
        modifier = GlanceModifier.fillMaxWidth().clickable(widget.launchAction(Section.TIMELINE)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // chunked needs perRow above zero. With hours 14 and perRow 7 but only 10 hours left, the
        // rows hold 7 and 3. The three cells in the last row share its full width, so they are
        // wider.
        forecast.hourly.hours.drop(forecast.hourly.firstHourIndex).take(hours).chunked(perRow).forEach { row ->
            Row(modifier = GlanceModifier.fillMaxWidth().padding(vertical = 2.dp)) {
                row.forEach { hour -> GlanceHourCell(hour, widget, GlanceModifier.defaultWeight()) }
            }
        }
        // With the default of days = 0, the hourly-only widgets get no divider or day row.
        if (days > 0) {
            GlanceHorizontalDivider(
                modifier = GlanceModifier.padding(vertical = 4.dp),
                color = ColorProvider(widget.secondaryForegroundColor.copy(alpha = 0.3f)),
            )
            Row(modifier = GlanceModifier.fillMaxWidth()) {
                // Days start at indexOfFirstDay, as in the Daily widgets, and take at most days
                // entries.
                forecast.daily.days.drop(forecast.daily.indexOfFirstDay).take(days).forEach { day ->
                    GlanceDayCell(day, widget, GlanceModifier.defaultWeight())
                }
            }
        }
    }
}
