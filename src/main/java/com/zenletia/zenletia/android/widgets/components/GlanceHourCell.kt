/*
 * Stacks an hour's time, its weather icon at 32 dp and the widget's temperature in one centred
 * column. It is the cell that the Hourly widgets' rows repeat.
 */
package com.zenletia.zenletia.android.widgets.components

import Cast.Hour.HourCast
import android.text.Layout
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.GlanceIconView
import com.zenletia.zenletia.android.widgets.BaseWidget
import libs.Enums.Fidelity
import varStrings.formatTime

/**
 * One hour of a widget: its time, its weather icon and the widget's temperature.
 */
@Composable
fun GlanceHourCell(
    hour: HourCast,
    widget: BaseWidget,
    modifier: GlanceModifier = GlanceModifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The time is shown at Fidelity.LO, the same form the bar chart's labels use.
        GlanceText(
            text = hour.time.datetime.formatTime(Fidelity.LO),
            fontId = R.font.overpass_semi_bold_italic,
            fontSize = 11.sp,
            color = ColorProvider(widget.secondaryForegroundColor),
            align = Layout.Alignment.ALIGN_CENTER,
            singleLine = true,
        )
        // The conditions' micro descriptions, joined with spaces, go with the icon.
        GlanceIconView(
            hour.weather.icon,
            hour.weather.conditions.joinToString(" ") { it.descriptiveMicro },
            GlanceModifier.size(32.dp),
        )
        // Shows the widget's chosen temperature measure, or "–" when the hour has none.
        GlanceText(
            text = hour.get(widget.temperatureDisplay)?.str ?: "–",
            fontId = R.font.overpass_bold_italic,
            fontSize = 13.sp,
            color = widget.highContrastForegroundColor,
            align = Layout.Alignment.ALIGN_CENTER,
            singleLine = true,
        )
    }
}
