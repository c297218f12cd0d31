/*
 * Draws a compact Glance home-screen widget with the first hourly entry's weather icon and
 * temperature, and tapping it opens MainActivity on the home tab's timeline section. Content reads
 * the widget state as DataStore Preferences, passes it to the base class's init, then draws inside
 * WidgetScaffold, which hands back the forecast. The text colour comes from a stored foreground
 * setting. The companion's refreshAll asks Glance to redraw every placed instance.
 */
package com.zenletia.zenletia.android.widgets.now

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalState
import androidx.glance.action.clickable
import androidx.glance.appwidget.updateAll
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.MainActivity
import com.zenletia.zenletia.android.components.GlanceIconView
import com.zenletia.zenletia.android.widgets.BaseWidget
import com.zenletia.zenletia.android.widgets.WidgetStateKeys
import com.zenletia.zenletia.android.widgets.components.GlanceText
import navigation.Section
import navigation.Tab
import store.Tier

class NowExtraSmallWidget : BaseWidget() {

    @Composable
    override fun Content() {
        val context = LocalContext.current
        // When the state is missing or not Preferences, an empty set is used, so every key reads
        // as null and the foreground falls back to "AUTO".
        val prefs = (LocalState.current as? Preferences) ?: emptyPreferences()
        // This runs on every composition, before WidgetScaffold, with the same prefs that are used
        // below.
        super.init(prefs, context)
        // valueOf throws IllegalArgumentException when the stored string names no constant.
        WidgetScaffold(prefs, Tier.PLUS) { forecast ->
            val foregroundColor =
                when (
                    AppSettings.NowWidgetForeground.valueOf(
                        prefs[WidgetStateKeys.nowWidgetForeground] ?: "AUTO",
                    )
                ) {
                    AppSettings.NowWidgetForeground.WHITE -> ColorProvider(Color.White)
                    // Any other constant, including the "AUTO" fallback, takes the else branch and
                    // uses highContrastForegroundColor.
                    AppSettings.NowWidgetForeground.BLACK -> ColorProvider(Color.Black)
                    else -> highContrastForegroundColor
                }
            val launchIntent =
                Intent(LocalContext.current, MainActivity::class.java).apply {
                    putExtra("tab_ordinal", Tab.HOME.ordinal)
                    putExtra("section_ordinal", Section.TIMELINE.ordinal)
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            val launchAction = actionStartActivity(launchIntent)
            // Only the first hourly entry is drawn, and an empty list draws nothing inside the
            // scaffold.
            forecast.hourly.hours.firstOrNull()?.let { current ->
                val launch =
                    Intent(LocalContext.current, MainActivity::class.java).apply {
                        // The tab and section are sent as enum ordinals, so the receiver must
                        // decode them with the same ordering, and reordering Tab or Section
                        // changes which screen opens.
                        putExtra("tab_ordinal", Tab.HOME.ordinal)
                        putExtra("section_ordinal", Section.TIMELINE.ordinal)
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // SINGLE_TOP reuses an existing top instance.
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                val act = actionStartActivity(launch)
                Box(
                    modifier = GlanceModifier.fillMaxWidth().clickable(act),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // The content description joins each condition's descriptiveMicro with spaces,
                    // so two conditions "a" and "b" give "a b".
                    GlanceIconView(
                        current.weather.icon,
                        current.weather.conditions.joinToString(" ") { it.descriptiveMicro },
                        GlanceModifier.size(48.dp),
                    )
                    // A null result skips the text. The 40dp top padding puts it over the lower
                    // part of the 48dp icon.
                    current.get(temperatureDisplay)?.let { temp ->
                        GlanceText(
                            temp.str,
                            fontId = com.zenletia.zenletia.android.R.font.overpass_bold_italic,
                            fontSize = 20.sp,
                            modifier = GlanceModifier.padding(top = 40.dp),
                            color = foregroundColor,
                            shadow = true,
                            singleLine = true,
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * A throwaway instance is built through the no-argument constructor only so that updateAll
         * can redraw every placed widget of this class.
         */
        suspend fun refreshAll(context: Context)
            = NowExtraSmallWidget::class.java.getDeclaredConstructor().newInstance().updateAll(context)
    }
}
