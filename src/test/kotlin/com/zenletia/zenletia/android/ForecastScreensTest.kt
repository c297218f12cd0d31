/*
 * Drives the running app through Compose's test rule and checks the forecast screens against the
 * shared forecast object. Each test first waits for the forecast, then acts on semantics nodes and
 * compares what is shown, or the state of a Koin controller, with values taken from forecast.
 * AppStartRule is the outer rule and the activity rule the inner one, so the app is prepared
 * before MainActivity launches. Several tests change shared singletons, such as the settings
 * entitlement, ModalSheetStateHolder or the forecast's days, and set them back before they end.
 */
package com.zenletia.zenletia.android

import Cast.Day.DayCast
import Cast.Hour.HourCast
import Props.Levels.PIntensity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import dependencies.ScreenController
import dependencies.SubscriptionManager
import dependencies.TabController
import libs.Enums.Extrema
import libs.Extensions.abbreviated
import libs.Extensions.getLocalizedName
import navigation.Screen
import navigation.Tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import reports.single.HourReport
import store.Feature
import store.Paywall
import com.zenletia.zenletia.android.notifications.NotificationManager
import varStrings.getPickerSettingsDisplayName
import varStrings.upperFirst
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Settings.settings

/**
 * The forecast screens on Home, from the app's start: the daily list and its chips, a day's
 * detail, the hour list and pager, following an hour, the day and hour sheets, the report sheet.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class ForecastScreensTest {
    /**
     * Order 0 makes this the outer rule: its setup runs before the activity rule launches
     * MainActivity, and its teardown runs after.
     */
    @get:Rule(order = 0)
    val app = AppStartRule()

    /**
     * Launches MainActivity for each test and gives access to the semantics tree, the activity and
     * the compose main clock.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looks up an instance from Koin's global container, the same one the app uses, with the type
     * taken from the call site, for example koin<ScreenController>().
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Every test calls this first, because the screens only show the values the assertions read
     * once the forecast is loaded and compose is idle.
     */
    private fun start() {
        app.awaitForecast()
        compose.waitForIdle()
    }

    /**
     * Counts nodes whose text equals the given text, or contains it when substring is true, with
     * case ignored. The unmerged tree is searched, so texts inside merged rows are counted one by
     * one.
     */
    private fun countText(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring, ignoreCase = true), useUnmergedTree = true)
            .fetchSemanticsNodes().size

    /**
     * True when at least one node's whole text matches, with case ignored.
     */
    private fun hasTextNode(text: String) = countText(text) > 0

    /**
     * Follows the first hour through the star in its header. The star is clicked through its
     * action: a toast of an earlier test (the notification manager outlives it) may lie over it.
     */
    private fun followFirstHour(): HourCast {
        compose.onNodeWithContentDescription("Follow hour").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        // The caller checks against the forecast's first hour. onNodeWithContentDescription needs
        // exactly one node with this description, or the click fails.
        return forecast.hourly.hours.first()
    }

    /**
     * Opens the third hour from the hour list. The row's own tap works on the hourly screen; from
     * the list, the row's container opens it.
     */
    private fun openThirdHour() {
        // Matches clickable nodes that have a direct child showing the third hour's time, and
        // clicks the first of them. Index 2 is the hindex that
        // anHourOpensTheHourPagerAndSwipingMovesTheHour expects.
        compose.onAllNodes(hasClickAction() and hasAnyChild(hasText(forecast.hourly.hours[2].time.string)))
            .onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** The daily list is HOME's second section. */
    private fun showDaily() {
        // A left swipe on the root moves HOME's section pager from its first section on to the
        // daily list.
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitForIdle()
    }

    @Test
    fun dailyListShowsTheDaysAndATimeframeChipIsGatedOnTheFreeTier() {
        start()
        showDaily()
        val day = forecast.daily.days[1]
        // Day index 1 is used rather than 0. The check only needs its abbreviated weekday to
        // appear on some node, with case ignored.
        assertTrue(hasTextNode(day.time.datetime.date.dayOfWeek.abbreviated))
        // On the default free tier, tapping the morning chip must open the TIME_FILTERS paywall
        // instead of filtering. The label is the resource string with its first letter
        // upper-cased.
        compose.onNodeWithText(activityString("timeframe_morning_plural").upperFirst()).performClick()
        compose.waitForIdle()
        assertEquals(Paywall.Feature(Feature.TIME_FILTERS), ModalSheetStateHolder.paywall.value)
        // The sheet state is shared, so it is reset on the UI thread to keep the paywall out of
        // later tests.
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }

    /** Each day row's texts, its label and values, without spaces (the row merges them with its chevron's "Details"). */
    private fun dayRows() = compose.onAllNodes(hasContentDescription(activityString("details"))).fetchSemanticsNodes()
        .map { it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString("").replace(" ", "") }

    @Test
    fun onPlusATimeframeChipListsThatPartOfEachDay() {
        start()
        // The entitlement is raised to PLUS so that the chip filters instead of gating. It is set
        // back to BASIC on the test's last line.
        compose.runOnUiThread { settings.updateEntitlement(store.Tier.PLUS, false) }
        showDaily()
        // The rows before any filter are kept, to check that the all-day chip restores them
        // exactly.
        val wholeDays = dayRows()
        // The days that have a series are listed, each with its mornings' values where it has mornings.
        val mornings = forecast.daily.days.filter { it.series != null }.map { day ->
            DayCast.copy(day).also { copy -> copy.series = forecast.mornings.find { it.data.forecast.first().time.day == day.index } }
        }.map { day -> listOf(Extrema.MAX, Extrema.MIN).map { day.get(null, it, true)!!.str }.distinct().joinToString("") }
        compose.onNodeWithText(activityString("timeframe_morning_plural").upperFirst()).performClick()
        compose.waitForIdle()
        val rows = dayRows()
        // There is one row per day that has a series, the same count as the mornings list built
        // above.
        assertEquals(mornings.size, rows.size)
        // Each row's joined text must end with that morning's max and min strings, joined without
        // spaces. distinct drops the min when its string equals the max's, so a morning whose max
        // and min both read the same gives that string once. On failure, both lists are printed.
        assertTrue("$rows $mornings", rows.zip(mornings).all { (row, values) -> row.endsWith(values) })
        compose.onNodeWithText(activityString("timeframe_all_day_plural").upperFirst()).performClick()
        compose.waitForIdle()
        // Switching back to all day must give exactly the rows seen before filtering.
        assertEquals(wholeDays, dayRows())
        compose.runOnUiThread { settings.updateEntitlement(store.Tier.BASIC, false) }
    }

    @Test
    fun rainyDaysWithoutAPrecipitationProbabilityAreListed() {
        start()
        val days = forecast.daily.days
        val rain = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT)
        // Each day's probability is saved, so the finally block can restore it by index.
        val probabilities = days.map { it.precipProbability }
        // Every day gets light rain and loses its precipitation probability, so the daily list
        // must draw rainy days that have no probability. The shared forecast is changed on the UI
        // thread.
        compose.runOnUiThread { days.forEach { it.weather.conditions.add(rain); it.precipProbability = null } }
        try {
            showDaily()
            assertTrue(hasTextNode(days[1].time.datetime.date.dayOfWeek.abbreviated))
        } finally {
            // This runs even when the assertion fails. It removes the added rain and puts back
            // each day's probability, so later tests see the forecast unchanged.
            compose.runOnUiThread { days.forEachIndexed { i, day -> day.weather.conditions.remove(rain); day.precipProbability = probabilities[i] } }
        }
    }

    @Test
    fun aDayPillOpensTheDayDetail() {
        start()
        showDaily()
        val day = forecast.daily.days[1]
        // onFirst is used because day 1's abbreviation may appear on more than one node.
        compose.onAllNodes(hasText(day.time.datetime.date.dayOfWeek.abbreviated, ignoreCase = true)).onFirst().performClick()
        compose.waitForIdle()
        val screen = koin<ScreenController>()
        assertEquals(Screen.DAILY, screen.current.value)
        // The click must route to the DAILY screen with dindex 1, the index of the day that was
        // clicked.
        assertEquals(1, screen.dindex.value)
        // The detail pane shows the day's details below its header, in place of the list on a narrow screen.
        compose.onAllNodes(hasText(day.concatenatedPoints!!, substring = true, ignoreCase = true), useUnmergedTree = true).onFirst().assertIsDisplayed()
        // At 400dp wide, the detail takes the list's place and the two-pane layout stays off,
        // unlike the 1000dp test.
        assertFalse(screen.isTwoPaneActive.value)
    }

    @Test
    fun dayRowsDrawTheirIconWhereTheDaysWeatherChanges() {
        start()
        // Checks each pair of neighbouring days without any UI. isSameIconAsPrevious must be true
        // exactly when the two icons' z values are equal, so seven days give six checks.
        forecast.daily.days.zipWithNext().forEach { (previous, day) ->
            assertEquals(day.weather.icon.z == previous.weather.icon.z, day.isSameIconAsPrevious())
        }
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun onAWideScreenTheHourDetailStandsBesideTheList() {
        start()
        openThirdHour()
        assertTrue(koin<ScreenController>().isTwoPaneActive.value)
    }

    @Test
    fun theHourListScrollsToItsLastHour() {
        start()
        val hours = forecast.hourly.hours
        // The first hour's header, a header where each new day starts, a row per hour.
        val items = 1 + hours.size + hours.zipWithNext().count { (a, b) -> a.time.datetime.date != b.time.datetime.date }
        // The list lies inside HOME's section pager.
        compose.onAllNodes(hasScrollToIndexAction() and hasAnyDescendant(hasText(hours[2].time.string))).onLast().performScrollToIndex(items - 1)
        compose.waitForIdle()
        // The last hour's time text only exists once its row is composed, so its presence shows
        // that the scroll reached the end.
        assertTrue(hasTextNode(hours.last().time.string))
    }

    @Test
    fun anHourOpensTheHourPagerAndSwipingMovesTheHour() {
        start()
        openThirdHour()
        val screen = koin<ScreenController>()
        assertEquals(Screen.HOURLY, screen.current.value)
        // Opening the third hour gives hindex 2, and a left swipe on the pager moves on to hour 3.
        assertEquals(2, screen.hindex.value)
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitForIdle()
        assertEquals(3, screen.hindex.value)
    }

    @Test
    fun followingAnHourAddsItToTheCalendarAndShowsTheToast() {
        start()
        val hour = followFirstHour()
        // The calendar follows the hour by its weekday and hour of day, not by its date.
        assertTrue(koin<SubscriptionManager>().calendar.isFollowing(hour.time.weekday, hour.time.hr))
        // The toast is read from the NotificationManager singleton, which outlives a single test.
        assertNotNull(NotificationManager.shared().toast.value)
        compose.onNodeWithText(Tab.YOU.label).performClick()
        compose.waitForIdle()
        // On the YOU tab, the followed weekday appears under its full localized name.
        assertTrue(hasTextNode(hour.time.weekday.getLocalizedName().upperFirst()))
    }

    @Test
    fun aFollowedHourOpensTheHourSheet() {
        start()
        val hour = followFirstHour()
        compose.onNodeWithText(Tab.YOU.label).performClick()
        compose.waitForIdle()
        // Before the sheet opens, YOU does not show the hour's full time string.
        assertEquals(0, countText(hour.time.string))
        // The followed hour is listed as two-digit hour and zero minutes, so hour 7 gives 07:00.
        // It is clicked through its semantics action, like the star.
        compose.onNodeWithText("%02d:00".format(hour.time.hr)).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertTrue(hasTextNode(hour.time.string))
    }

    @Test
    fun aFollowedWeekdayOpensTheDaySheet() {
        start()
        val hour = followFirstHour()
        compose.onNodeWithText(Tab.YOU.label).performClick()
        compose.waitForIdle()
        val abbreviated = hour.time.weekday.abbreviated
        // The count is taken as substrings before and after the click, because the abbreviation
        // can already appear on YOU. A higher count afterwards shows that the day sheet opened.
        val before = countText(abbreviated, substring = true)
        compose.onNodeWithText(hour.time.weekday.getLocalizedName().upperFirst()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertTrue(countText(abbreviated, substring = true) > before)
    }

    @Test
    fun aReportSheetShowsItsEndpointChips() {
        start()
        val hour = forecast.hourly.hours.first()
        // The report sheet is opened directly through ModalSheetStateHolder with an HourReport for
        // the first hour, without going through the UI.
        compose.runOnUiThread { ModalSheetStateHolder.show(HourReport(hour.time.string, "", hour)) }
        compose.waitForIdle()
        // The temperature endpoint's label must be among the chips the sheet shows.
        assertTrue(hasTextNode(getPickerSettingsDisplayName(Props.Endpoint.TEMPERATURE)))
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }

    /**
     * Resolves a string resource by its name at runtime. If the key is unknown, getIdentifier
     * returns 0 and getString then throws.
     */
    private fun activityString(key: String): String =
        compose.activity.resources.getString(compose.activity.resources.getIdentifier(key, "string", compose.activity.packageName))
}
