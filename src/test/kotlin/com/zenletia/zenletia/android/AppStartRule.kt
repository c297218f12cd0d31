package com.zenletia.zenletia.android

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.zenletia.zenletia.android.screens.location.LocationModalSheetStateHolder
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.time.Duration
import zenletia.zenletia.Cast.forecast

/**
 * Runs around an app-start test: the stand-in server with the app pointed at it, and a device
 * whose location (Oslo) the app may read ([grantLocation]), before the activity starts; afterwards
 * the server stopped and the Koin that MyApplication started stopped. Order it before the compose
 * rule.
 */
class AppStartRule(private val grantLocation: Boolean = true) : ExternalResource() {
    lateinit var server: StandInServer
        private set

    override fun before() {
        // The sheet holders are objects, which outlive an earlier test's app.
        ModalSheetStateHolder.reset()
        LocationModalSheetStateHolder.dismiss()
        server = StandInServer().start().pointApp()
        val application = ApplicationProvider.getApplicationContext<Application>()
        if (grantLocation) grantLocation()
        val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 59.91
                longitude = 10.75
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            }
        )
    }

    fun grantLocation() = shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Lets real time pass, running the main looper, until the app shows a forecast: the HTTP
     * answers arrive on other threads and resume on the main one.
     */
    fun awaitForecast(timeoutMillis: Long = 60_000) = awaitUntil(timeoutMillis) { forecast.hourly.hours.isNotEmpty() }

    /**
     * As awaitForecast, for any condition (e.g. a place search's answer); tick runs each round,
     * e.g. to move the compose clock on for the composition's own delays.
     */
    fun awaitUntil(timeoutMillis: Long = 60_000, tick: () -> Unit = {}, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            tick()
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        check(condition()) { "condition not met after $timeoutMillis ms" }
    }

    override fun after() {
        server.stop()
        stopKoin()
    }
}
