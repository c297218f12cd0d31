/*
 * Holds the shared state and helpers that the widget classes and the refresh scheduler rely on. A
 * companion object keeps an updates flag and the registry of widget provider classes that
 * scheduling passes to the refresh worker, along with two subsets of that registry: the
 * transparent widgets and the subscription widgets. Its helpers check whether this package has any
 * placed widgets and derive a background color from the system wallpaper. They also rebuild a
 * forecast from the JSON cached in widget preferences, using the decoder of the selected source,
 * and map a Glance id to the platform widget id.
 */
package com.zenletia.zenletia.android.widgets

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.color.ColorProvider
import androidx.glance.unit.ColorProvider

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.libs.darker
import com.zenletia.zenletia.android.widgets.daily.DailyLargeWidget
import com.zenletia.zenletia.android.widgets.daily.DailySmallWidget
import com.zenletia.zenletia.android.widgets.daily.DailyWideWidget
import com.zenletia.zenletia.android.widgets.daily.DailyWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyBarChartWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyDailyLargeWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyDailyWideWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyDailyWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyLargeWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlySmallWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyWideWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyWidget
import com.zenletia.zenletia.android.widgets.now.NowExtraSmallWidget
import com.zenletia.zenletia.android.widgets.now.NowLargeWidget
import com.zenletia.zenletia.android.widgets.now.NowWideWidget
import com.zenletia.zenletia.android.widgets.now.NowWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionCalendarLargeWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionLargeWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionWideWidget

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json

import libs.Enums.Fidelity
import libs.Extensions.convert

import networking.sources.Cache
import networking.sources.Source
import networking.sources.appleWeather.AppleWeather
import networking.sources.foreca.Foreca
import networking.sources.metNorway.MetNorway
import networking.sources.metOffice.MetOffice
import networking.sources.xWeather.XWeather

class WidgetHelper {

    companion object {
        /**
         * A process-wide flag that only the two functions below change. The property and the
         * setter functions share a name, so code reads the flag with property syntax and sets it
         * with a call.
         */
        var allowUpdates: Boolean = false
        fun allowUpdates() { allowUpdates = true }
        fun suspendUpdates() { allowUpdates = false }

        // ==== Widget registry used by scheduling & kickoff ====
        var list: List<Class<out GlanceAppWidget>> = listOf(
            // Now
            NowExtraSmallWidget::class.java,
            NowWidget::class.java,
            NowWideWidget::class.java,
            NowLargeWidget::class.java,

            // Hourly (+ daily-in-one)
            HourlyBarChartWidget::class.java,
            HourlySmallWidget::class.java,
            HourlyWidget::class.java,
            HourlyWideWidget::class.java,
            HourlyLargeWidget::class.java,
            HourlyDailyWidget::class.java,
            HourlyDailyWideWidget::class.java,
            HourlyDailyLargeWidget::class.java,

            // Daily
            DailySmallWidget::class.java,
            DailyWideWidget::class.java,
            DailyWidget::class.java,
            DailyLargeWidget::class.java,

            // Subscriptions
            SubscriptionWideWidget::class.java,
            SubscriptionLargeWidget::class.java,
            SubscriptionCalendarLargeWidget::class.java
        )

        /**
         * A subset of list holding the four Now widgets. Unlike list and subsList it is a val, so
         * it cannot be reassigned.
         */
        val transparent: List<Class<out GlanceAppWidget>> = listOf(
            NowExtraSmallWidget::class.java,
            NowWidget::class.java,
            NowWideWidget::class.java,
            NowLargeWidget::class.java,
        )

        // Subscription widgets only
        var subsList: List<Class<out GlanceAppWidget>> = listOf(
            SubscriptionWideWidget::class.java,
            SubscriptionLargeWidget::class.java,
            SubscriptionCalendarLargeWidget::class.java
        )

        /**
         * True if *any* instance of any of *our* weather widget providers exists.
         */
        fun hasActiveWeatherWidgets(context: Context): Boolean {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val installed = appWidgetManager.installedProviders

            // Walks every provider installed on the device and keeps only those from this package.
            // It returns true as soon as one of them has at least one placed widget id, and false
            // when this package has no provider with an id.
            return installed.asSequence()
                .filter { it.provider.packageName == context.packageName }
                .any { info ->
                    val ids = appWidgetManager.getAppWidgetIds(info.provider)
                    ids.isNotEmpty()
                }
        }

        private fun defaultFallbackColor(): Int = android.graphics.Color.parseColor("#F2F2F3")

        fun getDynamicBackgroundColorProvider(
            currentContext: Context,
            alpha: Float? = null,
            isSecondary: Boolean = false
        ): ColorProvider {
            return try {
                // On API 31 and later the color comes from the system wallpaper. On older
                // versions, or if anything in this block throws, the fixed fallback color is used
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val wm = WallpaperManager.getInstance(currentContext)
                    val colors = wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)

                    // In secondary mode the primary color is passed to darker with alpha, or 0.85
                    // when alpha is null, so here alpha is a darkening amount and not opacity. If
                    // the wallpaper gives no primary color, both modes fall back to the secondary
                    // color and then to the fallback.
                    val toArgb = if (!isSecondary) {
                        getPrimaryColor(colors)
                    } else {
                        getPrimaryColor(colors)?.let { Color(it).darker(alpha ?: 0.85f).toArgb() }
                    } ?: getSecondaryColor(colors) ?: defaultFallbackColor()

                    Color(toArgb)
                } else {
                    Color(defaultFallbackColor())
                }
            } catch (e: Exception) {
                Color(defaultFallbackColor())
            }.run {
                // Alpha becomes opacity only in primary mode: alpha 0.5 with isSecondary false
                // gives the wallpaper color at half opacity. The same call with isSecondary true
                // makes no opacity change here. The resulting color is then used for both day and
                // night.
                if (!isSecondary && alpha != null)
                    copy(alpha = alpha)
                else this
            }.let { ColorProvider(day = it, night = it) }
        }

        private fun getPrimaryColor(colors: WallpaperColors?) = colors?.primaryColor?.toArgb()
        private fun getSecondaryColor(colors: WallpaperColors?) = colors?.secondaryColor?.toArgb()

        fun getForecast(prefs: Preferences): Forecast? {
            prefs[WidgetStateKeys.lastUpdated]?.let { LocalDateTime.convert(it) }

            // Lenient parsing that skips unknown keys lets cached JSON with extra or loosely
            // formatted fields still decode. A malformed string still throws out of this function.
            val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }
            val raw = prefs[WidgetStateKeys.cachedForecast]
            val forecast: Forecast? = raw?.let { jsonString ->
                val cache = json.decodeFromString(Cache.serializer(), jsonString)
                // The decoder is chosen from the source selected at call time, and any source not
                // listed here yields null.
                when (settings.source.value) {
                    Source.APPLE_WEATHER -> AppleWeather.Companion.decode(cache)
                    Source.FORECA -> Foreca.Companion.decode(cache)
                    Source.MET_NORWAY -> MetNorway.Companion.decode(cache)
                    Source.MET_OFFICE -> MetOffice.Companion.decode(cache)
                    Source.X_WEATHER -> XWeather.Companion.decode(cache)
                    else -> null
                }
            }
            forecast?.let {
                // Forecast.shared is set before the Fidelity.LO check, so it holds the decoded
                // forecast even when the check fails and this function returns null.
                Forecast.shared = it
                if (!it.lateinit(Fidelity.LO)) return null
            }
            return forecast
        }

        /**
         * Any failure in the lookup is caught and turned into -1.
         */
        suspend fun getPlatformAppWidgetId(context: Context, glanceId: GlanceId): Int =
            runCatching { GlanceAppWidgetManager(context).getAppWidgetId(glanceId) }
                .getOrDefault(-1)
    }
}
