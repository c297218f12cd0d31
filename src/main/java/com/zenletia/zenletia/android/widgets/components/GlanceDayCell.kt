/*
 * Looks up the day's weekday, the widget's temperature measure at its maximum and minimum, and a
 * text of the day's conditions. It then lays them out with GlanceText and GlanceIconView. The row
 * form puts both temperatures on one line at one size, while the column form stacks them in two
 * sizes.
 */
package com.zenletia.zenletia.android.widgets.components

import Cast.Day.DayCast
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.GlanceIconView
import com.zenletia.zenletia.android.widgets.BaseWidget
import libs.Enums.Extrema
import libs.Extensions.getLocalizedName

/**
 * One day of a widget: its weekday, its weather icon and its highest and lowest temperature;
 * stacked in a column, or side by side in a [row].
 */
@Composable
fun GlanceDayCell(
    day: DayCast,
    widget: BaseWidget,
    modifier: GlanceModifier = GlanceModifier,
    row: Boolean = false,
) {
    // The localized weekday name is cut to its first three characters.
    val name = day.time.datetime.date.dayOfWeek.getLocalizedName().take(3)
    // A missing extreme shows as "–". In the row form, a missing low yields a line ending in " /
    // –".
    val high = day[widget.temperatureDisplay, Extrema.MAX]?.str ?: "–"
    val low = day[widget.temperatureDisplay, Extrema.MIN]?.str ?: "–"
    // The conditions' micro descriptions are joined with spaces and passed along with the icon.
    val description = day.weather.conditions.joinToString(" ") { it.descriptiveMicro }
    if (row) {
        Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
            GlanceText(name, fontId = R.font.overpass_semi_bold_italic, fontSize = 13.sp, color = ColorProvider(widget.secondaryForegroundColor), singleLine = true)
            GlanceIconView(day.weather.icon, description, GlanceModifier.size(28.dp).padding(horizontal = 4.dp))
            GlanceText("$high / $low", fontId = R.font.overpass_bold_italic, fontSize = 13.sp, color = widget.highContrastForegroundColor, singleLine = true)
        }
    } else {
        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            GlanceText(name, fontId = R.font.overpass_semi_bold_italic, fontSize = 11.sp, color = ColorProvider(widget.secondaryForegroundColor), singleLine = true)
            GlanceIconView(day.weather.icon, description, GlanceModifier.size(32.dp))
            // The high uses highContrastForegroundColor as it is, while secondary text wraps
            // secondaryForegroundColor in a ColorProvider.
            GlanceText(high, fontId = R.font.overpass_bold_italic, fontSize = 13.sp, color = widget.highContrastForegroundColor, singleLine = true)
            GlanceText(low, fontId = R.font.overpass_semi_bold_italic, fontSize = 11.sp, color = ColorProvider(widget.secondaryForegroundColor), singleLine = true)
        }
    }
}
