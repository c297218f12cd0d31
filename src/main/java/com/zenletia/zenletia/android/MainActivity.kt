package com.zenletia.zenletia.android

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.notifications.NotificationManager
import com.zenletia.zenletia.android.ui.AppFrame
import androidx.lifecycle.lifecycleScope
import com.zenletia.zenletia.android.widgets.WidgetHelper
import dependencies.AppViewModel
import dependencies.CurrentLocationRefreshState
import dependencies.LocationController
import dependencies.TabController
import kotlinx.coroutines.launch
import navigation.Section
import navigation.Tab
import org.koin.android.ext.android.get
import zenletia.zenletia.Settings.settings

/**
 * The app's one activity: the theme and font from the settings around the frame (tabs, controls
 * overlay, sheets), the tab and section a widget or notification asks for, the in-app toast, and
 * the forecast load for the default location. Widget updates are suspended while the activity is
 * on screen.
 */
class MainActivity : ComponentActivity() {

    /**
     * The HOME section an intent asked for; the frame scrolls to it and clears it.
     */
    private val requestedSection = mutableStateOf<Section?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationManager.initialize(get<NotificationManager>(), applicationContext)
        readExtras(intent)
        lifecycleScope.launch {
            // The saved locations, and the device's position when the default location is the
            // current one, before the forecast for the default location is loaded.
            val locations = get<LocationController>()
            locations.collectLocations(this@MainActivity)
            if (settings.location.value.isCurrent) locations.updateCurrentLocation(this@MainActivity)
            // Through NetworkHandler; a loaded forecast marks the app initialised.
            get<AppViewModel>().reload()
        }

        setContent {
            val theme by settings.theme.collectAsStateWithLifecycle()
            val font by settings.appFont.collectAsStateWithLifecycle()
            val toast by NotificationManager.shared().toast.collectAsStateWithLifecycle()
            MinimalTheme(theme = theme, font = font) {
                AppFrame(
                    toast = toast,
                    requestedSection = requestedSection.value,
                    onSectionShown = { requestedSection.value = null }
                )
            }
        }
    }

    /**
     * Back from a location-access prompt or the system settings: when the start found no access,
     * the current location is read again and, once resolved, its forecast pulled.
     */
    override fun onResume() {
        super.onResume()
        val locations = get<LocationController>()
        if (locations.currentLocationRefreshState.value != CurrentLocationRefreshState.PERMISSION_REQUIRED) return
        lifecycleScope.launch {
            locations.updateCurrentLocation(this@MainActivity)
            get<AppViewModel>().reload()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readExtras(intent)
    }

    override fun onStart() {
        super.onStart()
        WidgetHelper.suspendUpdates()
    }

    override fun onStop() {
        WidgetHelper.allowUpdates()
        super.onStop()
    }

    /**
     * tab_ordinal selects a tab and section_ordinal a HOME section; absent or out-of-range values
     * leave the current ones.
     */
    private fun readExtras(intent: Intent?) {
        val extras = intent?.extras ?: return
        Tab.entries.getOrNull(extras.getInt("tab_ordinal", -1))?.let { get<TabController>().select(it) }
        Section.entries.getOrNull(extras.getInt("section_ordinal", -1))?.let { requestedSection.value = it }
    }
}
