package com.zenletia.zenletia.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import dependencies.CurrentLocationRefreshState
import dependencies.LocationController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.settings

/**
 * The app started without location access: its unresolved current location is not pulled, and
 * access granted later pulls the device's place.
 */
@RunWith(AndroidJUnit4::class)
class LocationAccessTest {
    @get:Rule(order = 0)
    val app = AppStartRule(grantLocation = false)

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun nothingIsPulledUntilAccessIsGranted() {
        val locations = GlobalContext.get().get<LocationController>()
        app.awaitUntil { locations.currentLocationRefreshState.value == CurrentLocationRefreshState.PERMISSION_REQUIRED }
        Thread.sleep(1_000)
        assertTrue(app.server.requests.isEmpty())

        // A forecast of an earlier test may still be shared (and its answers cached): a new one tells.
        val before = Forecast.shared
        app.grantLocation()
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        app.awaitUntil { Forecast.shared !== before }
        assertEquals(59.91, settings.location.value.latitude, 0.01)
    }
}
