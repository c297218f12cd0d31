/*
 * Builds the content shared by the Subscription widgets by matching the forecast's hours, from the
 * current one on, against the followed time blocks held by SubscriptionManager. Each resulting run
 * is drawn under a weekday and time label. The followed list is collected as Compose state; when
 * reading it throws, an empty list is used, which leads to the no-subscriptions text.
 */
package com.zenletia.zenletia.android.widgets.subscriptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.unit.ColorProvider
import zenletia.zenletia.Cast.Forecast
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.widgets.BaseWidget
import com.zenletia.zenletia.android.widgets.components.GlanceHourCell
import com.zenletia.zenletia.android.widgets.components.GlanceText
import dependencies.SubscriptionManager
import kotlinx.coroutines.flow.MutableStateFlow
import libs.Enums.Fidelity
import libs.Extensions.getLocalizedName
import varStrings.formatTime
import varStrings.localizationProvider

/**
 * The Subscription widgets: the next [blocks] runs of followed hours in the forecast, in time
 * order, each under its weekday and time span; their hours side by side, or only the first
 * hour's weather on one line when [compact].
 */
@Composable
fun SubscriptionWidgetContent(widget: BaseWidget, forecast: Forecast, blocks: Int, compact: Boolean = false) {
    // Read as state, so an open session redraws when an hour is followed or unfollowed.
    val followed by runCatching { SubscriptionManager.shared().calendar.timeblocks }.getOrDefault(MutableStateFlow(emptyList())).collectAsState()
    // Hours are grouped by calendar date, keeping forecast order. On each date, every followed
    // block whose weekday matches collects the hours in its inclusive firstHour..lastHour range,
    // and blocks with no match are dropped. Each date's runs are sorted by their first hour, then
    // take keeps the first blocks runs. Example: Monday blocks 7..9 and 14..15 over a Monday
    // holding hours 6 to 20 give two runs, 7 to 9 then 14 to 15.
    val runs = forecast.hourly.hours.drop(forecast.hourly.firstHourIndex)
        .groupBy { it.time.datetime.date }.values
        .flatMap { dayHours ->
            followed.mapNotNull { block ->
                dayHours.filter {
                    it.time.datetime.dayOfWeek == block.dayOfWeek && it.time.datetime.hour in block.firstHour..block.lastHour
                }.takeIf { it.isNotEmpty() }
            }.sortedBy { it.first().time.datetime }
        }
        .take(blocks)
    Column(modifier = GlanceModifier.fillMaxWidth().clickable(widget.launchAction())) {
        // With no run at all, the only content is the localized widget_no_subscriptions text.
        if (runs.isEmpty()) {
            GlanceText(
                localizationProvider.getString("widget_no_subscriptions"),
                fontId = R.font.overpass_medium,
                fontSize = 12.sp,
                color = widget.highContrastForegroundColor,
            )
        }
        runs.forEach { hours ->
            val first = hours.first()
            // The span's end is formatted from the last hour's time plus 1, not from that hour
            // itself; both times use Fidelity.LO.
            val label = first.time.datetime.dayOfWeek.getLocalizedName() + " " +
                first.time.datetime.formatTime(Fidelity.LO) + "–" + (hours.last().time + 1).datetime.formatTime(Fidelity.LO)
            // Compact puts label and temperature on one line, with the label taking the spare
            // width through defaultWeight.
            if (compact) {
                Row(modifier = GlanceModifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                    GlanceText(
                        label,
                        fontId = R.font.overpass_semi_bold_italic,
                        fontSize = 12.sp,
                        modifier = GlanceModifier.defaultWeight(),
                        color = ColorProvider(widget.secondaryForegroundColor),
                        singleLine = true,
                    )
                    // Only the run's first hour is read; a missing temperature shows an en dash.
                    GlanceText(
                        first.get(widget.temperatureDisplay)?.str ?: "–",
                        fontId = R.font.overpass_bold_italic,
                        fontSize = 12.sp,
                        color = widget.highContrastForegroundColor,
                        singleLine = true,
                    )
                }
            } else {
                GlanceText(
                    label,
                    fontId = R.font.overpass_semi_bold_italic,
                    fontSize = 12.sp,
                    color = ColorProvider(widget.secondaryForegroundColor),
                    singleLine = true,
                )
                Row(modifier = GlanceModifier.fillMaxWidth().padding(bottom = 4.dp)) {
                    // At most HOURS_PER_RUN cells are shown, each with equal weight; later hours
                    // of a longer run are left out.
                    hours.take(HOURS_PER_RUN).forEach { hour -> GlanceHourCell(hour, widget, GlanceModifier.defaultWeight()) }
                }
            }
        }
    }
}

/** Hours of one run that fit side by side. */
private const val HOURS_PER_RUN = 6
