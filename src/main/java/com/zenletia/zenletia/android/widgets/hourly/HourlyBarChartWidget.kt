/*
 * Shows up to eight hours as columns of label, bar and time in a bottom-aligned row, so the bars
 * rise from a shared baseline. Heights scale linearly from MIN_BAR to MAX_BAR dp across the lowest
 * and highest temperatures among those hours. Tapping the row calls launchAction() with no
 * section.
 */
package com.zenletia.zenletia.android.widgets.hourly

import android.text.Layout
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalState
import androidx.glance.action.clickable
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxWidth
import androidx.glance.unit.ColorProvider
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.widgets.BaseWidget
import com.zenletia.zenletia.android.widgets.components.GlanceText
import com.zenletia.zenletia.android.widgets.components.GlanceVerticalDivider
import libs.Enums.Fidelity
import store.Tier
import varStrings.formatTime

/**
 * The temperature of the next hours as bars, each as tall as its temperature is above the
 * lowest one shown.
 */
class HourlyBarChartWidget : BaseWidget() {

    @Composable
    override fun Content() {
        val prefs = (LocalState.current as? Preferences) ?: emptyPreferences()
        init(prefs, LocalContext.current)
        WidgetScaffold(prefs, Tier.PLUS) { forecast ->
            val hours = forecast.hourly.hours.drop(forecast.hourly.firstHourIndex).take(HOURS)
            // dec feeds the scale while str is what the label shows. Hours without a value are
            // left out of the minimum and maximum.
            val values = hours.map { it.get(temperatureDisplay)?.dec }
            val low = values.filterNotNull().minOrNull() ?: 0.0
            // A zero span, when all values match or only one exists, becomes 1.0. This keeps the
            // division finite and puts every bar at MIN_BAR.
            val span = ((values.filterNotNull().maxOrNull() ?: 0.0) - low).takeIf { it > 0.0 } ?: 1.0
            Row(
                modifier = GlanceModifier.fillMaxWidth().clickable(launchAction()),
                verticalAlignment = Alignment.Bottom,
            ) {
                // i indexes values, which lists the hours in the same order.
                hours.forEachIndexed { i, hour ->
                    Column(modifier = GlanceModifier.defaultWeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                        GlanceText(
                            hour.get(temperatureDisplay)?.str ?: "–",
                            fontId = R.font.overpass_bold_italic,
                            fontSize = 10.sp,
                            color = highContrastForegroundColor,
                            singleLine = true,
                        )
                        GlanceVerticalDivider(
                            width = 8.dp,
                            height = (MIN_BAR + ((values[i] ?: low) - low) / span * (MAX_BAR - MIN_BAR)).dp,
                            color = ColorProvider(foregroundColor),
                        )
                        GlanceText(
                            hour.time.datetime.formatTime(Fidelity.LO),
                            fontId = R.font.overpass_semi_bold_italic,
                            fontSize = 9.sp,
                            color = ColorProvider(secondaryForegroundColor),
                            align = Layout.Alignment.ALIGN_CENTER,
                            singleLine = true,
                        )
                    }
                }
            }
        }
    }

    companion object {
        private const val HOURS = 8
        /**
         * Bar heights are in dp: the lowest temperature still gets a 6 dp bar, and the highest
         * reaches 60.
         */
        private const val MIN_BAR = 6.0
        private const val MAX_BAR = 60.0
    }
}
