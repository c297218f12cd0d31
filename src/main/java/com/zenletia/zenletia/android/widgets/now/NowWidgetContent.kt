/*
 * Lays out the content shared by the Now widgets as one clickable column: a clock, the current
 * hour's icon and temperature, its summary line, and optionally a row of the hours after it.
 * Colours and the temperature kind come from the passed BaseWidget.
 */
package com.zenletia.zenletia.android.widgets.now

import android.text.Layout
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider
import zenletia.zenletia.Cast.Forecast
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.GlanceIconView
import com.zenletia.zenletia.android.widgets.BaseWidget
import com.zenletia.zenletia.android.widgets.components.GlanceClock
import com.zenletia.zenletia.android.widgets.components.GlanceHourCell
import com.zenletia.zenletia.android.widgets.components.GlanceText

/**
 * The Now widgets: the clock, the current hour's icon and temperature with its summary, and
 * then [hours] further hours in a row (none on the smallest).
 */
@Composable
fun NowWidgetContent(widget: BaseWidget, forecast: Forecast, hours: Int) {
    // The current hour is the entry at firstHourIndex; when that index is outside the list the
    // function returns and nothing is drawn.
    val current = forecast.hourly.hours.getOrNull(forecast.hourly.firstHourIndex) ?: return
    Column(
        modifier = GlanceModifier.fillMaxWidth().clickable(widget.launchAction()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GlanceClock(color = widget.highContrastForegroundColor)
        Row(verticalAlignment = Alignment.CenterVertically) {
            GlanceIconView(
                current.weather.icon,
                current.weather.conditions.joinToString(" ") { it.descriptiveMicro },
                GlanceModifier.size(40.dp),
            )
            // get gives null when the hour has no value for the widget's temperatureDisplay, and
            // then the row shows only the icon.
            current.get(widget.temperatureDisplay)?.let { temp ->
                GlanceText(
                    temp.str,
                    fontId = R.font.overpass_bold_italic,
                    fontSize = 24.sp,
                    modifier = GlanceModifier.padding(start = 4.dp),
                    color = widget.highContrastForegroundColor,
                    shadow = true,
                    singleLine = true,
                )
            }
        }
        // The summary words are joined with spaces on one centred line, sized for a 240 dp target
        // width.
        GlanceText(
            current.summary.joinToString(" "),
            fontId = R.font.overpass_medium,
            fontSize = 12.sp,
            color = ColorProvider(widget.secondaryForegroundColor),
            align = Layout.Alignment.ALIGN_CENTER,
            singleLine = true,
            targetWidth = 240.dp,
        )
        if (hours > 0) {
            Row(modifier = GlanceModifier.padding(top = 8.dp)) {
                // Starts right after the current hour and keeps at most hours cells: with
                // firstHourIndex 2, hours 4 and ten hours listed, it shows indexes 3 to 6; near
                // the list's end fewer appear.
                forecast.hourly.hours.drop(forecast.hourly.firstHourIndex + 1).take(hours).forEach { hour ->
                    GlanceHourCell(hour, widget, GlanceModifier.padding(horizontal = 6.dp))
                }
            }
        }
    }
}
