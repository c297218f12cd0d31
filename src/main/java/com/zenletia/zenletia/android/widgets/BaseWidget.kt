package com.zenletia.zenletia.android.widgets

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.unit.ColorProvider
import Props.Endpoint
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.MainActivity
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.widgets.components.GlanceText
import navigation.Section
import navigation.Tab
import store.Tier
import varStrings.localizationProvider

/**
 * Признак того, что виджет отрисовывается на тёмном фоне.
 */
val LocalWidgetIsDarkBackground: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/**
 * Base of every weather widget: Glance calls [Content] with the widget's state as LocalState.
 * A widget calls [init] first, then draws inside [WidgetScaffold], which decodes the cached
 * forecast and keeps the widget's tier check in force.
 */
abstract class BaseWidget : GlanceAppWidget() {
    /**
     * Whether the widget's background is dark; set by [init] from the system's night mode for
     * transparent widgets, else from the background colour.
     */
    var isDarkBackground: Boolean = false
        private set

    /**
     * Widgets listed in WidgetHelper.transparent draw straight on the wallpaper.
     */
    val isTransparent: Boolean
        get() = this::class.java in WidgetHelper.transparent

    val backgroundStyle: AppSettings.WidgetBackgroundStyle
        get() = if (isTransparent) AppSettings.WidgetBackgroundStyle.TRANSLUCENT else AppSettings.WidgetBackgroundStyle.OPAQUE

    val foregroundColor: Color
        get() = if (isDarkBackground) Color.White else Color(0xFF1B1B1F)

    val secondaryForegroundColor: Color
        get() = foregroundColor.copy(alpha = 0.7f)

    /**
     * Background of pills and chips drawn on the widget.
     */
    val surfaceColor: Color
        get() = if (isDarkBackground) Color(0xFF2B2B30) else Color(0xFFE4E4E8)

    /**
     * Text colour that stands out on the widget's background.
     */
    val highContrastForegroundColor: ColorProvider
        get() = ColorProvider(foregroundColor)

    /**
     * The temperature the widgets show: actual or apparent, as the settings say.
     */
    val temperatureDisplay: Endpoint?
        get() = settings.temperatureEndpoint

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { Content() }
    }

    @Composable
    abstract fun Content()

    /**
     * Opens the app on its Home tab at [section].
     */
    @Composable
    fun launchAction(section: Section = Section.TIMELINE): Action =
        actionStartActivity(
            Intent(LocalContext.current, MainActivity::class.java).apply {
                putExtra("tab_ordinal", Tab.HOME.ordinal)
                putExtra("section_ordinal", section.ordinal)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        )

    fun init(prefs: Preferences, context: Context) {
        isDarkBackground = if (isTransparent) context.isSystemInDarkMode
        else WidgetHelper.getDynamicBackgroundColorProvider(context).getColor(context).luminance() < 0.5f
    }

    /**
     * Draws [content] with the cached forecast of [prefs] on the widget's background. Below
     * [tier] the widget shows only a note that opens the app; without a forecast, a note that
     * it is loading.
     */
    @Composable
    fun WidgetScaffold(prefs: Preferences, tier: Tier, content: @Composable (Forecast) -> Unit) {
        val context = LocalContext.current
        // Read as state, so an open session redraws when a restore changes the tier.
        val currentTier by settings.tier.collectAsState()
        val background = if (isTransparent) GlanceModifier
        else GlanceModifier.cornerRadius(16.dp).background(WidgetHelper.getDynamicBackgroundColorProvider(context, alpha = 0.95f))
        CompositionLocalProvider(LocalWidgetIsDarkBackground provides isDarkBackground) {
            Box(
                modifier = GlanceModifier.fillMaxSize().then(background).padding(8.dp),
                contentAlignment = Alignment.Center,
            ) {
                val forecast = if (currentTier.includes(tier)) WidgetHelper.getForecast(prefs) else null
                if (forecast != null) {
                    content(forecast)
                } else {
                    GlanceText(
                        text = localizationProvider.getString(
                            if (!currentTier.includes(tier)) "widget_locked" else "widget_loading"
                        ),
                        fontId = R.font.overpass_medium,
                        fontSize = 12.sp,
                        modifier = GlanceModifier.clickable(launchAction()),
                        color = highContrastForegroundColor,
                    )
                }
            }
        }
    }
}
