package com.zenletia.zenletia.android.widgets

import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Keys of each widget's Glance state. WidgetRefreshWorker writes them; the widgets read them
 * through LocalState.
 */
object WidgetStateKeys {
    /**
     * The JSON of the networking.sources.Cache the widget draws from.
     */
    val cachedForecast = stringPreferencesKey("cached_forecast")

    /**
     * When the cached forecast was written, in epoch milliseconds.
     */
    val lastUpdated = longPreferencesKey("last_updated")

    /**
     * Name of an AppSettings.NowWidgetForeground constant; missing means AUTO.
     */
    val nowWidgetForeground = stringPreferencesKey("now_widget_foreground")

    /**
     * Name of a TimeFormat constant for the Now widgets' clock; missing means MERI.
     */
    val clockFormat = stringPreferencesKey("clock_format")
}
