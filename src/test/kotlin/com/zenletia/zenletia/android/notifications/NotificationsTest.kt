/*
 * Robolectric tests of the app's notifications. They cover the scheduled morning summary and the
 * precipitation check under proximity, quiet hours, per-place memory and minute data. They also
 * cover rescheduling on boot and on a time change, the current-temperature foreground service, and
 * toasts. setUp starts the shared shell, grants POST_NOTIFICATIONS and installs a new
 * NotificationManager, so tests schedule through NotificationManager.shared(). Scheduled work runs
 * once the WorkManager test driver marks its constraints and delay as met. The precipitation
 * worker is also run directly with its channel and tag as input. Results are read from the shadow
 * of the system notification manager, which keeps posted notifications until they are cancelled.
 */
package com.zenletia.zenletia.android.notifications

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.zenletia.zenletia.android.notifications.ShellTestSupport.context
import com.zenletia.zenletia.android.notifications.ShellTestSupport.oslo
import com.zenletia.zenletia.android.notifications.ShellTestSupport.taggedWork
import com.zenletia.zenletia.android.notifications.ShellTestSupport.waitFor
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.plus
import libs.Extensions.now
import libs.HourMinute
import location.Location
import networking.sources.ForecastLocationIdentity
import networking.sources.Source
import notifications.Channel
import notifications.NotificationHistory
import notifications.NotificationType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import Series.Precip.PEventParallelStream
import Series.Precip.PEventStream
import Settings.NotificationSummary
import Settings.PrecipitationAlert
import stubs.server.SyntheticWeather
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.getSettings

@RunWith(AndroidJUnit4::class)
class NotificationsTest {
    /**
     * This is looked up on each access rather than held in a field.
     */
    private val system: android.app.NotificationManager
        get() = context.getSystemService(android.app.NotificationManager::class.java)!!

    @Before
    fun setUp() {
        ShellTestSupport.start()
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A fresh manager is registered with this test's context before any test calls shared().
        NotificationManager.initialize(NotificationManager(), context)
    }

    @After
    fun tearDown() = ShellTestSupport.stop()

    /** Lets the work scheduled under [tag] run now, and returns what it posted. */
    private fun runScheduled(tag: String): List<Notification> {
        // Each unfinished request under the tag has its constraints and initial delay released, so
        // it runs now whatever the clock says.
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        taggedWork(tag).filter { !it.state.isFinished }.forEach {
            driver.setAllConstraintsMet(it.id)
            driver.setInitialDelayMet(it.id)
        }
        // Posting may finish on background coroutines, so this polls. It returns after the first
        // notification appears or after waitFor's 10 seconds, and callers check the count
        // themselves.
        waitFor { shadowOf(system).allNotifications.isNotEmpty() }
        return shadowOf(system).allNotifications
    }

    /**
     * The body text, or null when the notification sets no EXTRA_TEXT.
     */
    private val Notification.text: String? get() = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** Runs the precipitation check once, as its scheduled work does, and gives its result. */
    private fun checkPrecipitation(): ListenableWorker.Result = runBlocking {
        // The input carries the precipitation channel id and tag, as the scheduled work does,
        // because the worker reads both from its input data.
        TestListenableWorkerBuilder<NotificationWorker>(context)
            .setWorkerFactory(KoinWorkerFactory())
            .setInputData(workDataOf(
                NotificationWorker.KEY_CHANNEL_ID to Channel.PRECIPITATION.id,
                NotificationWorker.KEY_TAG to NotificationType.PRECIPITATION_INCOMING.tag,
            ))
            .build()
            .doWork()
    }

    /** Hours from the current one to the first with rain at [weather] among the next 24; null when dry. */
    private fun rainStart(weather: SyntheticWeather): Int? {
        // Truncates now to the start of its UTC hour by integer division of epoch seconds, so 7325
        // seconds becomes 7200. Offset 0 is therefore the current hour, which may already be
        // partly over.
        val hour = Clock.System.now().let { Instant.fromEpochSeconds(it.epochSeconds / 3600 * 3600) }
        // Probes the weather at the top of each hour from 0 to 23 ahead and returns the first
        // offset with a positive rate. A result of 0 means it is raining at the top of the current
        // hour.
        return (0 until 24).firstOrNull { weather.at(hour.plus(it, DateTimeUnit.HOUR)).precipitationRate > 0.0 }
    }

    /** A place of the stand-in's weather field, in its own mean-time zone, whose weather [fits]. */
    private fun place(name: String, fits: (SyntheticWeather) -> Boolean): Location =
        (0 until 3600).asSequence().flatMap { lon -> (30..60).asSequence().map { SyntheticWeather(it.toDouble(), lon / 10.0 - 180.0) } }
            .first(fits)
            .let { Location(it.latitude, it.longitude, name, "", "", it.zoneId()) }

    @Test
    fun scheduledSummaryPostsTheDaysForecast() {
        getSettings().setLocation(oslo)
        // Enabling the summary at 07:00 enqueues work tagged MORNING_REPORT, which runScheduled
        // then releases at once.
        NotificationManager.shared().schedule(
            NotificationType.MORNING_REPORT,
            summary = NotificationSummary(isEnabled = true, sendAt = HourMinute(7, 0))
        )

        val posted = runScheduled(NotificationType.MORNING_REPORT.tag).single()
        assertEquals("daily_summary", posted.channelId)
        // The expected text is the day's summary pieces joined by spaces, read back from
        // Forecast.shared after the run, so it follows whatever the server returned.
        assertEquals(Forecast.shared.daily.today.summary.joinToString(" "), posted.text)
        // This guards against both sides being empty, which would still pass the equality above.
        assertTrue(posted.text!!.isNotBlank())
        assertEquals("Oslo", posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun precipitationCheckTellsTheFirstRainAndForgetsItAtAnotherPlace() {
        // The alert is on with a three-hour proximity. Quiet hours are off, and their 22:00 to
        // 07:00 window only fills the constructor.
        getSettings().setNotificationPrecipitationAlert(
            PrecipitationAlert(true, PrecipitationAlert.Proximity.THREE_HOURS, false, HourMinute(22, 0) to HourMinute(7, 0))
        )
        // The search finds a place whose first rain falls 1 or 2 hours ahead, inside the
        // three-hour proximity, so the check has rain to tell.
        getSettings().setLocation(place("Rainford") { rainStart(it) in 1..2 })
        NotificationManager.shared().schedule(NotificationType.PRECIPITATION_INCOMING)
        val posted = runScheduled(NotificationType.PRECIPITATION_INCOMING.tag).single()
        assertEquals("precipitation", posted.channelId)
        // The posted text equals the substrings the history recorded as last told, so the history
        // is written along with the notification.
        val told = GlobalContext.get().get<NotificationHistory>().lastPrecipitation.value!!
        assertEquals(told.substrings.joinToString(" "), posted.text)
        assertTrue(posted.text!!.isNotBlank())
        // Cleared so that the emptiness check below sees only what the second run posts.
        system.cancelAll()

        // Dry all day at the next place: Rainford's rain is no outlook to correct there.
        getSettings().setLocation(place("Drydale") { rainStart(it) == null })
        // The history still holds Rainford's rain under Rainford's identity, so at Drydale the run
        // succeeds and posts nothing.
        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        assertTrue(shadowOf(system).allNotifications.isEmpty())
    }

    @Test
    fun precipitationCheckTellsARainAfterADryOutlook() {
        getSettings().setNotificationPrecipitationAlert(
            PrecipitationAlert(true, PrecipitationAlert.Proximity.THREE_HOURS, false, HourMinute(22, 0) to HourMinute(7, 0))
        )
        // The last check here found no precipitation in the hours ahead; now rain comes within them.
        val rainford = place("Rainford") { rainStart(it) in 1..2 }
        // Seeds the history as if a previous check here found nothing: an empty hourly stream,
        // tied to the identity built from the same Location that is selected next.
        GlobalContext.get().get<NotificationHistory>().apply {
            lastPrecipitation.value = PEventParallelStream(liveHourly = PEventStream(emptyList()))
            lastPrecipitationPlace = ForecastLocationIdentity.from(rainford)
        }
        getSettings().setLocation(rainford)
        NotificationManager.shared().schedule(NotificationType.PRECIPITATION_INCOMING)

        // single() also asserts that the rain is told exactly once.
        assertTrue(runScheduled(NotificationType.PRECIPITATION_INCOMING.tag).single().text!!.isNotBlank())
    }

    @Test
    fun precipitationCheckTellsARainOnceItComesWithinTheProximity() {
        // A local helper, so the two runs below differ only in their proximity.
        fun alert(proximity: PrecipitationAlert.Proximity) = getSettings().setNotificationPrecipitationAlert(
            PrecipitationAlert(true, proximity, false, HourMinute(22, 0) to HourMinute(7, 0))
        )
        alert(PrecipitationAlert.Proximity.ONE_HOUR)
        // Apple's minutes of the next hour are all dry there: the rain is told from the hours.
        getSettings().setSource(Source.APPLE_WEATHER)
        // The first rain is at offset 3, beyond ONE_HOUR, so the first run succeeds and posts
        // nothing.
        getSettings().setLocation(place("Laterby") { rainStart(it) == 3 })
        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        assertTrue(shadowOf(system).allNotifications.isEmpty())

        // The proximity reaches the rain, as the rain reaches it in time.
        alert(PrecipitationAlert.Proximity.THREE_HOURS)
        // Same place and forecast, but THREE_HOURS now reaches offset 3, so exactly one
        // notification is posted.
        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        assertTrue(shadowOf(system).allNotifications.single().text!!.isNotBlank())
    }

    @Test
    fun precipitationCheckTellsARainHeldBackByQuietHoursAfterThem() {
        // Quiet hours from half past the hour after next round midnight to that hour: now is in
        // them, also when the clock turns to the next hour during the test.
        val later = (LocalDateTime.now().hour + 2) % 24
        fun alert(withQuietHours: Boolean) = getSettings().setNotificationPrecipitationAlert(
            PrecipitationAlert(true, PrecipitationAlert.Proximity.THREE_HOURS, withQuietHours, HourMinute(later, 30) to HourMinute(later, 0))
        )
        alert(withQuietHours = true)
        getSettings().setLocation(place("Rainford") { rainStart(it) in 1..2 })
        // With quiet hours on, the rain is held back: the run succeeds, but nothing is posted.
        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        assertTrue(shadowOf(system).allNotifications.isEmpty())

        alert(withQuietHours = false)
        // The same rain with quiet hours off is told, as it would be once the quiet hours end.
        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        assertTrue(shadowOf(system).allNotifications.single().text!!.isNotBlank())
    }

    @Test
    fun precipitationCheckWithMinutesTellsARainStoppingWithinTheHour() {
        // One instant drives both the minute probes and the hour truncation below, so the place
        // search judges a single moment.
        val now = Clock.System.now()
        fun rainsIn(weather: SyntheticWeather, minutes: Int) = weather.at(now.plus(minutes, DateTimeUnit.MINUTE)).precipitationRate > 0.0
        getSettings().setSource(Source.APPLE_WEATHER)
        getSettings().setNotificationPrecipitationAlert(
            PrecipitationAlert(true, PrecipitationAlert.Proximity.THREE_HOURS, false, HourMinute(22, 0) to HourMinute(7, 0))
        )
        // Raining now, dry in half an hour and in the next two hours: the later minutes keep no
        // weather, and the stop is told from them.
        val hour = Instant.fromEpochSeconds(now.epochSeconds / 3600 * 3600)
        // The place must have rain 2 minutes ahead, none 30 minutes ahead, and dry whole hours 1
        // and 2 ahead.
        getSettings().setLocation(place("Clearwell") { place ->
            rainsIn(place, 2) && !rainsIn(place, 30) && (1..2).none { place.at(hour.plus(it, DateTimeUnit.HOUR)).precipitationRate > 0.0 }
        })
        // Both checks within one clock minute, so that their minutes start alike.
        while (Clock.System.now().epochSeconds % 60 > 40) Thread.sleep(1000)

        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        assertTrue(shadowOf(system).allNotifications.single().text!!.isNotBlank())
        // Checked again with the same minutes, it has nothing new to tell.
        system.cancelAll()
        // The second run sees the same minutes, and the stop is already in the history, so nothing
        // new is posted.
        assertEquals(ListenableWorker.Result.success(), checkPrecipitation())
        // The failure message lists the texts of any notifications that were posted.
        assertTrue(shadowOf(system).allNotifications.map { it.text }.toString(), shadowOf(system).allNotifications.isEmpty())
    }

    @Test
    fun bootReschedulesTheEnabledNotifications() {
        // Only severe weather is turned on. The morning report is expected to stay unscheduled.
        getSettings().setNotificationSevereWeather(true)
        // The intent is sent explicitly to the rescheduler receiver as a boot broadcast. Its work
        // happens in the background, so the enqueueing is polled.
        context.sendBroadcast(
            Intent(Intent.ACTION_BOOT_COMPLETED)
                .setComponent(ComponentName(context, NotificationReschedulerReceiver::class.java))
        )

        assertTrue(waitFor { taggedWork(NotificationType.WARNING_ALERT.tag).any { it.state == WorkInfo.State.ENQUEUED } })
        // This is checked only after the warning work is enqueued, so rescheduling has already
        // run.
        assertTrue(taggedWork(NotificationType.MORNING_REPORT.tag).none { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun foregroundServiceShowsTheCurrentTemperature() {
        getSettings().setLocation(oslo)
        // The service is created and started with the refresh action. It fetches in the
        // background, so the title below is polled.
        Robolectric.buildService(
            TemperatureForegroundService::class.java,
            Intent().setAction(TemperatureForegroundService.ACTION_REFRESH_WEATHER)
        ).create().startCommand(0, 1)

        assertTrue(waitFor {
            // The wait matches on the "· Oslo" suffix, so it ends once the titled notification
            // exists, whatever the temperature.
            shadowOf(system).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE)?.endsWith("· Oslo") == true }
        })
        val posted = shadowOf(system).allNotifications.single()
        // The expected title uses the first hour's temperature at the user's temperature endpoint,
        // taken from Forecast.shared, so it follows the server's data.
        val temperature = Forecast.shared.hourly.firstHour.get(getSettings().temperatureEndpoint)!!.str
        assertEquals("$temperature · Oslo", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("current_temperature", posted.channelId)

        // Turned off, its work is cancelled where the notifications are rescheduled, and the service stops.
        getSettings().setNotificationCurrentTemperature(false)
        // A time change reaches the same rescheduler receiver as a boot does.
        context.sendBroadcast(
            Intent(Intent.ACTION_TIME_CHANGED)
                .setComponent(ComponentName(context, NotificationReschedulerReceiver::class.java))
        )
        assertTrue(waitFor {
            shadowOf(context as Application).nextStoppedService?.component?.className == TemperatureForegroundService::class.java.name
        })
    }

    @Test
    fun toastShowsForItsDuration() {
        // A standalone manager, since only its own toast state is checked.
        val manager = NotificationManager()
        val toast = Toast(title = "Following 9 AM", subhead = "Added", style = ToastStyle.EDGE_TO_EDGE)
        manager.show(toast, duration = 3000)
        // Idling the main looper runs the posted show, so the toast is now current.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(toast, manager.toast.value)

        // Advancing the looper's clock by the full 3000 ms runs the hide, which leaves the toast
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(manager.toast.value)
    }
}
