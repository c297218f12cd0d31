/*
 * Shows three hours in one row, with no day row, since days keeps its default of 0.
 */
package com.zenletia.zenletia.android.widgets.hourly

import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.glance.LocalContext
import androidx.glance.LocalState
import com.zenletia.zenletia.android.widgets.BaseWidget
import store.Tier

/**
 * The next three hours.
 */
class HourlySmallWidget : BaseWidget() {

    @Composable
    override fun Content() {
        // Missing or non-Preferences state falls back to empty Preferences before init and
        // WidgetScaffold.
        val prefs = (LocalState.current as? Preferences) ?: emptyPreferences()
        init(prefs, LocalContext.current)
        WidgetScaffold(prefs, Tier.PLUS) { forecast ->
            HourlyWidgetContent(this, forecast, hours = 3)
        }
    }
}
