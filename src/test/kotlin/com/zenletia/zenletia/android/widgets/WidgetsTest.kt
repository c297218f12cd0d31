/*
 * Robolectric tests of the Glance home-screen widgets. They cover rendering the cached forecast
 * per family, fitting at minimum size, the locked state below Plus, and scheduling of the refresh
 * work and the minute clock alarm. They also cover redraws of placed widgets when the tier, the
 * place or the followed hours change. Widget state is built as Glance preferences holding the JSON
 * from ShellTestSupport.cachedForecastJson. Expected texts come from that same forecast, so the
 * assertions follow the server's data. Placed-widget tests bind an id in the shadow
 * AppWidgetManager and send an update broadcast to its one receiver. They then turn the main
 * looper until the drawn view carries the expected content description. The config's wallpaper
 * shadow returns no colours.
 */
package com.zenletia.zenletia.android.widgets

import android.app.AlarmManager
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.util.Xml
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.testing.unit.runGlanceAppWidgetUnitTest
import androidx.glance.session.SessionWorker
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.testing.unit.hasContentDescription
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.notifications.ShellTestSupport
import com.zenletia.zenletia.android.notifications.ShellTestSupport.context
import com.zenletia.zenletia.android.notifications.ShellTestSupport.oslo
import com.zenletia.zenletia.android.notifications.ShellTestSupport.taggedWork
import com.zenletia.zenletia.android.widgets.clock.ClockTickReceiver
import com.zenletia.zenletia.android.widgets.daily.DailyLargeWidget
import com.zenletia.zenletia.android.widgets.daily.DailyWidget
import com.zenletia.zenletia.android.widgets.hourly.HourlyWidget
import com.zenletia.zenletia.android.widgets.now.NowExtraSmallWidget
import com.zenletia.zenletia.android.widgets.now.NowExtraSmallWidgetReceiver
import com.zenletia.zenletia.android.widgets.now.NowWidget
import com.zenletia.zenletia.android.widgets.now.NowWidgetReceiver
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionLargeWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionWideWidget
import com.zenletia.zenletia.android.widgets.subscriptions.SubscriptionWideWidgetReceiver
import dependencies.AppViewModel
import dependencies.SubscriptionManager
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toKotlinLocalDateTime
import libs.Enums.Extrema
import libs.Enums.Fidelity
import libs.Extensions.getLocalizedName
import location.Location
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.xmlpull.v1.XmlPullParser
import stubs.server.SyntheticWeather
import varStrings.formatTime
import varStrings.localizationProvider
import zenletia.zenletia.Settings.getSettings

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowPlainWallpaperManager::class])
class WidgetsTest {
    @Before
    fun setUp() {
        ShellTestSupport.start()
        // Oslo is selected because it is also the default place for which the cached forecast JSON
        // is built.
        getSettings().setLocation(oslo)
    }

    @After
    fun tearDown() = ShellTestSupport.stop()

    /**
     * Each call builds a new state holding only the cached-forecast key, with JSON fetched from
     * the server for Oslo.
     */
    private fun state(): Preferences =
        mutablePreferencesOf(WidgetStateKeys.cachedForecast to ShellTestSupport.cachedForecastJson())

    /** Draws [widget] with [prefs] and checks that a text or image described as [expected] shows. */
    private fun assertShows(widget: BaseWidget, prefs: Preferences, expected: String) = runGlanceAppWidgetUnitTest {
        // Every family is drawn at this one fixed size.
        setAppWidgetSize(DpSize(320.dp, 250.dp))
        setContext(context)
        setState(prefs)
        provideComposable { widget.Content() }
        // assertAny fails when no node carries the description, and passes when at least one does.
        onAllNodes(hasContentDescription(expected)).assertAny(hasContentDescription(expected))
    }

    @Test
    fun eachFamilyRendersTheCachedForecast() {
        // The paid tier is set so that every family draws its forecast instead of a locked state.
        ShellTestSupport.pay()
        val prefs = state()
        val forecast = WidgetHelper.getForecast(prefs)!!
        val endpoint = getSettings().temperatureEndpoint
        // The hour after the first one shown. It is followed below, so the subscription widget has
        // an hour to show, and the hourly widget is expected to show its temperature too.
        val hour = forecast.hourly.hours[forecast.hourly.firstHourIndex + 1]
        val day = forecast.daily.days[forecast.daily.indexOfFirstDay]
        SubscriptionManager.shared().calendar.track(hour.time.datetime.dayOfWeek, hour.time.datetime.hour)

        // The Now widget is expected to show the first hour's temperature.
        assertShows(NowWidget(), prefs, forecast.hourly.hours[forecast.hourly.firstHourIndex].get(endpoint)!!.str)
        assertShows(HourlyWidget(), prefs, hour.get(endpoint)!!.str)
        // The daily widget is expected to show the first day's maximum at the same endpoint.
        assertShows(DailyWidget(), prefs, day[endpoint, Extrema.MAX]!!.str)
        assertShows(SubscriptionWideWidget(), prefs, hour.get(endpoint)!!.str)
    }

    /**
     * Draws [widget] with [prefs] at the minimum size that its widget info [info]
     * gives, and tells whether each text and icon shows whole: inside the widget, and as tall as
     * with room to spare.
     */
    private fun showsWholeAtMinimumSize(widget: BaseWidget, prefs: Preferences, info: Int): Boolean {
        // Advances the parser to the first start tag, the root element whose attributes hold the
        // minimum size.
        val parser = context.resources.getXml(info).apply { while (next() != XmlPullParser.START_TAG) Unit }
        // Reads minWidth and minHeight in pixels, with 0 when either is absent.
        val min = context.obtainStyledAttributes(Xml.asAttributeSet(parser), intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight))
        val (width, height) = min.getDimensionPixelSize(0, 0) to min.getDimensionPixelSize(1, 0)
        // Converts back to dp for Glance. For example, 440 px at density 2.75 is 160 dp.
        val size = context.resources.displayMetrics.density.let { DpSize((width / it).dp, (height / it).dp) }
        // The composition needs the main looper, which waitFor keeps turning.
        val drawn = Executors.newSingleThreadExecutor().submit<RemoteViews> { runBlocking { widget.compose(context, size = size, state = prefs) } }
        // Allows up to 30 seconds for the composition while the main looper keeps turning.
        assertTrue(ShellTestSupport.waitFor(30_000) { drawn.isDone })
        // Inflates the RemoteViews into a plain FrameLayout parent, giving a real view tree to
        // measure.
        val view = drawn.get().apply(context, FrameLayout(context))
        // Measures and lays out at exactly width by height pixels. It then pairs each described
        // view's visible rectangle with its full bounds.
        fun layOut(height: Int) = view.run {
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            layout(0, 0, width, height)
            described(this).map { Rect().apply { it.getLocalVisibleRect(this) } to Rect(0, 0, it.width, it.height) }
        }
        // Three times the minimum height serves as the roomy reference: the geometry each view
        // takes when space is not short.
        val roomy = layOut(3 * height)
        // The widget shows whole only when the minimum-height list equals the roomy one and every
        // visible rectangle equals the view's full bounds, so no view is clipped or shrunk.
        return layOut(height).let { least -> least == roomy && least.all { (shown, whole) -> shown == whole } }
    }

    /**
     * A depth-first list of the view and its descendants that carry a content description, each
     * parent before its children.
     */
    private fun described(view: View): List<View> = listOfNotNull(view.takeIf { it.contentDescription != null }) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { described(group.getChildAt(it)) } } ?: emptyList())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun largeWidgetsFitTheirMinimumSizeAndARunEndsWhereItsLastHourEnds() {
        ShellTestSupport.pay()
        val prefs = state()
        val forecast = WidgetHelper.getForecast(prefs)!!
        // Three single followed hours: three runs, each an hour long.
        val hours = (2..6 step 2).map { forecast.hourly.hours[forecast.hourly.firstHourIndex + it].time.datetime }
        hours.forEach { SubscriptionManager.shared().calendar.track(it.dayOfWeek, it.hour) }
        // A run ends where its last hour ends, so a run at 14:00 ends at 15:00. The arithmetic
        // goes through java.time.
        val end = hours[0].toJavaLocalDateTime().plusHours(1).toKotlinLocalDateTime()

        // The expected description is the weekday, then the start and end times at low fidelity
        // joined by an en dash.
        assertShows(SubscriptionLargeWidget(), prefs, "${hours[0].dayOfWeek.getLocalizedName()} ${hours[0].formatTime(Fidelity.LO)}–${end.formatTime(Fidelity.LO)}")
        assertTrue(showsWholeAtMinimumSize(SubscriptionLargeWidget(), prefs, R.xml.subscription_large_widget_info))
        assertTrue(showsWholeAtMinimumSize(DailyLargeWidget(), prefs, R.xml.daily_large_widget_info))
    }

    @Test
    fun extraSmallWidgetStaysLockedBelowPlus() {
        // No pay() is called here, so the tier is below Plus and the widget shows the locked
        // string.
        assertShows(NowExtraSmallWidget(), state(), localizationProvider.getString("widget_locked"))
    }

    @Test
    fun enablingANowWidgetSchedulesTheRefreshAndTheClock() {
        // onEnabled is called directly, as Android does when the first widget is placed.
        NowWidgetReceiver().onEnabled(context)

        // The periodic refresh is enqueued once under its unique name.
        assertEquals(WorkInfo.State.ENQUEUED, ShellTestSupport.uniqueWork("zenletia-widget-refresh_periodic").single().state)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // Some alarm falls on a whole minute in the future: the clock tick.
        assertTrue(alarms.any { it.triggerAtTime % 60_000 == 0L && it.triggerAtTime > System.currentTimeMillis() })
    }

    @Test
    fun clockTickSchedulesTheNextMinute() {
        // An explicit broadcast to the tick receiver. Its rescheduling can happen in the
        // background, so the alarm list is polled.
        context.sendBroadcast(Intent(context, ClockTickReceiver::class.java))
        ShellTestSupport.waitFor { shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.isNotEmpty() }

        val next = shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The next alarm falls on a whole minute at most 60 seconds ahead. A tick at 12:00:35
        // gives 12:01:00.
        assertEquals(0L, next.triggerAtTime % 60_000)
        assertTrue(next.triggerAtTime - System.currentTimeMillis() in 0..60_000)
    }

    /**
     * Places widget [id] of [receiver]: its update broadcast makes Glance record which receiver
     * draws [widget], and draws it.
     */
    private fun place(receiver: Class<*>, widget: Class<out BaseWidget>, id: Int = 7) {
        val component = ComponentName(context, receiver)
        // Binds the id to a provider info naming this receiver, so the shadow AppWidgetManager
        // reports the widget as placed.
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, AppWidgetProviderInfo().apply { provider = component })
        // Updates are allowed before the broadcast. The tests that place widgets call
        // suspendUpdates at their end.
        WidgetHelper.allowUpdates()
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        // Robolectric hands an explicit broadcast to every receiver whose filter takes its action,
        // so the other widgets' receivers are let go, and only [receiver] draws the widget.
        shadowOf(context as Application).getReceiversForIntent(update).filter { it.javaClass != receiver }.forEach { context.unregisterReceiver(it) }
        context.sendBroadcast(update)
        // Placement counts as done once Glance lists a GlanceId for the widget class.
        assertTrue(ShellTestSupport.waitFor { runBlocking { GlanceAppWidgetManager(context).getGlanceIds(widget) }.isNotEmpty() })
    }

    /**
     * Lets the main looper's clock run (Glance draws on it) until widget [id] shows a text or image
     * described as [expected].
     */
    private fun awaitShown(expected: String, id: Int = 7): Boolean {
        // Gathers the content descriptions of the view and its descendants, depth first.
        fun descriptions(view: View): List<String> = listOfNotNull(view.contentDescription?.toString()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { descriptions(group.getChildAt(it)) } } ?: emptyList())
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // Each pass advances the looper's clock by 100 ms, which fires Glance's delayed work.
            // The short sleep gives background threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // getViewFor stays null until the widget has been drawn.
            val view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id)
            if (view != null && expected in descriptions(view)) return true
            Thread.sleep(20)
        }
        // Returns false after 30 seconds without the expected description.
        return false
    }

    /** The temperature NowExtraSmallWidget shows for the stand-in's forecast of [location]. */
    private fun shownTemperature(location: Location = oslo): String =
        WidgetHelper.getForecast(mutablePreferencesOf(WidgetStateKeys.cachedForecast to ShellTestSupport.cachedForecastJson(location)))!!
            .hourly.hours.first().get(getSettings().temperatureEndpoint)!!.str

    @Test
    fun placedWidgetsAreRedrawnWhenTheTierOrTheSelectedPlacesForecastChanges() {
        // Placed below Plus, so the widget first shows the locked string.
        place(NowExtraSmallWidgetReceiver::class.java, NowExtraSmallWidget::class.java)
        assertTrue(awaitShown(localizationProvider.getString("widget_locked")))
        // The app is opened: its start loads the forecast and redraws the widget, whose drawing
        // session stays open.
        runBlocking { AppViewModel.shared!!.reload() }
        // Waits until every refresh run has finished, then checks that a Glance session worker is
        // still unfinished, because the next step redraws through it.
        assertTrue(ShellTestSupport.waitFor { taggedWork(WidgetRefreshWorker::class.java.name).all { it.state.isFinished } })
        assertTrue(taggedWork(SessionWorker::class.java.name).any { !it.state.isFinished })

        // A restore then makes the tier Plus: the open session shows the forecast.
        ShellTestSupport.pay()
        // The expected text is the first hour's temperature from the server's Oslo forecast.
        assertTrue(awaitShown(shownTemperature()))

        // Another place is selected and its forecast arrives in the app.
        val equator = SyntheticWeather(0.5, 10.75).let { Location(it.latitude, it.longitude, "Equator", "", "", it.zoneId()) }
        getSettings().setLocation(equator)
        // Reloading after the selection hands the new place's forecast to the still-open session.
        runBlocking { AppViewModel.shared!!.reload() }
        assertTrue(awaitShown(shownTemperature(equator)))
        // Pairs with the allowUpdates call in place().
        WidgetHelper.suspendUpdates()
    }

    @Test
    fun placedSubscriptionWidgetsAreRedrawnWhenAnHourIsFollowedOrUnfollowed() {
        ShellTestSupport.pay()
        // Widget 8, since Glance keeps each id's layouts for the JVM's life, and those of the other
        // tests' widget 7 would spoil the session that replaces a closed one.
        place(SubscriptionWideWidgetReceiver::class.java, SubscriptionWideWidget::class.java, 8)
        // The reload draws the widget with the loaded forecast while no hour is followed yet, so
        // it shows the no-subscriptions string.
        runBlocking { AppViewModel.shared!!.reload() }
        val none = localizationProvider.getString("widget_no_subscriptions")
        assertTrue(awaitShown(none, 8))

        // The same hour choice as eachFamilyRendersTheCachedForecast: the one after the first hour
        // shown.
        val hour = WidgetHelper.getForecast(state())!!.hourly.let { it.hours[it.firstHourIndex + 1].time.datetime }
        val end = hour.toJavaLocalDateTime().plusHours(1).toKotlinLocalDateTime()
        // Following the hour is expected to redraw the placed widget with no reload.
        SubscriptionManager.shared().calendar.track(hour.dayOfWeek, hour.hour)
        assertTrue(awaitShown("${hour.dayOfWeek.getLocalizedName()} ${hour.formatTime(Fidelity.LO)}–${end.formatTime(Fidelity.LO)}", 8))
        // Once its drawing session has closed, as Android closes an idle one, an unfollowed hour
        // still redraws the widget.
        WorkManager.getInstance(context).cancelAllWorkByTag(SessionWorker::class.java.name).result.get()
        SubscriptionManager.shared().calendar.stopTracking(hour.dayOfWeek, hour.hour)
        assertTrue(awaitShown(none, 8))
        WidgetHelper.suspendUpdates()
    }

    @Test
    fun refreshWorkerWritesTheForecastIntoTheWidgetState() {
        // Placing the widget sends an update broadcast, which is what the alarm check below relies
        // on.
        place(NowWidgetReceiver::class.java, NowWidget::class.java)
        val glance = GlanceAppWidgetManager(context)
        // The update (as after a reboot) also begins the clock tick.
        assertTrue(shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.isNotEmpty())

        // A forced refresh for NowWidget only, run on another thread while waitFor turns the main
        // looper.
        val worker = TestListenableWorkerBuilder<WidgetRefreshWorker>(context)
            .setWorkerFactory(KoinWorkerFactory())
            .setInputData(WidgetRefreshWorker.getWorkInputData(listOf(NowWidget::class.java), force = true))
            .build()
        // The worker's widget update needs the main looper, which waitFor keeps turning.
        val result = Executors.newSingleThreadExecutor().submit<ListenableWorker.Result> { runBlocking { worker.doWork() } }
        assertTrue(ShellTestSupport.waitFor(30_000) { result.isDone })
        assertEquals(ListenableWorker.Result.success(), result.get())

        // single() asserts that exactly one NowWidget was placed.
        val id = runBlocking { glance.getGlanceIds(NowWidget::class.java) }.single()
        val prefs = runBlocking { getAppWidgetState(context, PreferencesGlanceStateDefinition, id) }
        // After the run, the widget's state holds a readable forecast and a last-updated stamp.
        assertNotNull(WidgetHelper.getForecast(prefs))
        assertNotNull(prefs[WidgetStateKeys.lastUpdated])
        WidgetHelper.suspendUpdates()
    }
}
