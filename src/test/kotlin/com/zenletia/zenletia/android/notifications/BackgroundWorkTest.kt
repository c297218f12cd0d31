/*
 * Robolectric tests of the app's background weather work: when the periodic pull gets scheduled,
 * what one pull run does, and the refresh that an activity transition enqueues. Each test first
 * calls ShellTestSupport.start(), which points the app at a local server and installs a test
 * WorkManager with a synchronous executor. setUp then makes the current location the default,
 * turns on severe-weather notifications and grants fine and background location. tearDown stops
 * the server, clears purchases and stops Koin. Scheduled work is read back under its unique name
 * right after each scheduling call returns.
 */
package com.zenletia.zenletia.android.notifications

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.SystemClock
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.testing.TestListenableWorkerBuilder
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.zenletia.zenletia.android.location.MotionActivityTransitionReceiver
import com.zenletia.zenletia.android.notifications.ShellTestSupport.context
import com.zenletia.zenletia.android.notifications.ShellTestSupport.oslo
import com.zenletia.zenletia.android.notifications.ShellTestSupport.uniqueWork
import kotlinx.coroutines.runBlocking
import networking.WeatherClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.robolectric.Shadows.shadowOf
import zenletia.zenletia.Settings.getSettings

@RunWith(AndroidJUnit4::class)
class BackgroundWorkTest {
    @Before
    fun setUp() {
        // This must come before any settings or work calls, so that requests reach the local
        // server and WorkManager.getInstance returns the test instance.
        ShellTestSupport.start()
        // The current location is the default, located and allowed in the background; a
        // notification needs the weather.
        getSettings().setLocation(oslo.copy(isCurrent = true))
        getSettings().setNotificationSevereWeather(true)
        // Both permissions are granted because the periodic worker locates the device while the
        // app is in the background.
        shadowOf(context as Application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
    }

    @After
    fun tearDown() = ShellTestSupport.stop()

    @Test
    fun periodicPullIsScheduledOnlyWhenTheTierAllowsIt() {
        // No purchase has been recorded yet, so reconcile must leave nothing enqueued. none() also
        // passes when no work exists under the name at all.
        PeriodicPullScheduler.reconcile(context)
        assertTrue(uniqueWork(PeriodicPullWorker.UNIQUE_WORK_NAME).none { it.state == WorkInfo.State.ENQUEUED })

        // pay() records a Plus purchase and restores it into the settings. The same reconcile call
        // must then enqueue the request, and single() fails if it enqueued two.
        ShellTestSupport.pay()
        PeriodicPullScheduler.reconcile(context)
        assertEquals(WorkInfo.State.ENQUEUED, uniqueWork(PeriodicPullWorker.UNIQUE_WORK_NAME).single().state)
    }

    @Test
    fun periodicWorkerLocatesAndKeepsTheForecast() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The fix is at 60.39, 5.32, away from Oslo's 59.91, so the latitude assertion below shows
        // that the worker stored the device's position.
        shadowOf(manager).simulateLocation(android.location.Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 60.39
            longitude = 5.32
            // Both of the clocks that Location keeps are set to now, so the fix carries current
            // times.
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })

        // The Koin worker factory gives the worker its dependencies as WorkManager would. doWork
        // is then called directly instead of enqueueing the work.
        val worker = TestListenableWorkerBuilder<PeriodicPullWorker>(context)
            .setWorkerFactory(KoinWorkerFactory())
            .build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        val location = getSettings().location.value
        // The located latitude was written into the settings. The 0.001 tolerance allows for
        // rounding.
        assertEquals(60.39, location.latitude, 0.001)
        val source = getSettings().source.value
        // The latest cache for the selected source must match a request for the stored location,
        // so the pull fetched the forecast for the new place.
        assertTrue(WeatherClient.latestCache(source)!!.matchesForecastRequest(source, location))
    }

    /**
     * Builds an explicit intent to the receiver carrying one ENTER transition into [activity],
     * stamped now on the boot clock. The result is serialized into the intent's extras under the
     * fixed key, the form in which a transition broadcast carries it.
     */
    private fun transition(activity: Int): Intent =
        Intent(context, MotionActivityTransitionReceiver::class.java).also {
            SafeParcelableSerializer.serializeToIntentExtra(
                ActivityTransitionResult(
                    listOf(
                        ActivityTransitionEvent(
                            activity,
                            ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                            SystemClock.elapsedRealtimeNanos()
                        )
                    )
                ),
                it,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT"
            )
        }

    @Test
    fun activityTransitionEnqueuesOnePullAndARepeatDoesNot() {
        // onReceive is called directly, so no broadcast dispatch is involved in these checks.
        val receiver = MotionActivityTransitionReceiver()
        receiver.onReceive(context, transition(DetectedActivity.WALKING))
        // single() also checks that the first transition enqueued exactly one request.
        val first = uniqueWork("weather-location-transition-refresh").single()

        // Still moving, a minute later: within five minutes the same state is dropped.
        receiver.onReceive(context, transition(DetectedActivity.RUNNING))
        // The id is unchanged, so the RUNNING event neither replaced nor added work.
        assertEquals(first.id, uniqueWork("weather-location-transition-refresh").single().id)
    }
}
