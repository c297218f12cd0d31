/*
 * Draws the calendar widget at the PLUS tier: up to seven runs of followed hours in compact form,
 * one line per run.
 */
package com.zenletia.zenletia.android.widgets.subscriptions

import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.glance.LocalContext
import androidx.glance.LocalState
import com.zenletia.zenletia.android.widgets.BaseWidget
import store.Tier

/**
 * The followed hours of the week, one run per line.
 */
class SubscriptionCalendarLargeWidget : BaseWidget() {

    @Composable
    override fun Content() {
        // Falls back to empty preferences when the state is absent or not Preferences.
        val prefs = (LocalState.current as? Preferences) ?: emptyPreferences()
        init(prefs, LocalContext.current)
        WidgetScaffold(prefs, Tier.PLUS) { forecast ->
            SubscriptionWidgetContent(this, forecast, blocks = 7, compact = true)
        }
    }
}
