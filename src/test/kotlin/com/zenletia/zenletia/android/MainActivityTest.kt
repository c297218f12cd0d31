/*
 * Launches MainActivity after AppStartRule and checks the app's first screen and main navigation
 * against the shared forecast. It covers Home after start, each tab opened by its label, the
 * endpoint picker in the controls overlay, and the location switcher with a paid source. Tests
 * find nodes by resource strings or display names, click them and wait for compose to idle. They
 * then read the selection back from Koin controllers such as TabController, EndpointController and
 * LocationController. Sheet state that a test leaves open is reset on the UI thread, since
 * ModalSheetStateHolder is shared.
 */
package com.zenletia.zenletia.android

import Props.Endpoint
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.ext.junit.runners.AndroidJUnit4
import dependencies.EndpointController
import dependencies.LocationController
import dependencies.TabController
import kotlinx.coroutines.runBlocking
import location.Location
import navigation.Tab
import networking.sources.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import store.Feature
import store.Paywall
import varStrings.getPickerSettingsDisplayName
import varStrings.getString
import varStrings.upperFirst
import zenletia.zenletia.Cast.forecast

/**
 * The app from its start: MyApplication, MainActivity, the frame and the controls overlay, with
 * the forecast from the stand-in server.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
class MainActivityTest {
    /**
     * Order 0 makes this the outer rule, so the app is prepared before the activity rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val app = AppStartRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Fetches the app's own instance of a type from Koin's global container.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Waits for the forecast, then for compose to idle, so the screens have drawn it before any
     * lookup.
     */
    private fun waitForForecast() {
        app.awaitForecast()
        compose.waitForIdle()
    }

    /**
     * Searches the unmerged tree, so a text inside a merged node still counts. The whole text must
     * match, and case matters.
     */
    private fun hasTextNode(text: String) =
        compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** The overlay's toggle, while the overlay is closed. */
    private fun openOverlay() {
        // Matches the clickable node whose state description is Closed, which is the toggle before
        // it is opened. The wait below fails the test if no such node appears within 5 seconds.
        val toggle = SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "Closed") and hasClickAction()
        // The toggle enters once the app is initialised.
        compose.waitUntil(timeoutMillis = 5_000) { compose.onAllNodes(toggle).fetchSemanticsNodes().isNotEmpty() }
        // onNode needs exactly one matching node, or the click fails.
        compose.onNode(toggle).performClick()
        compose.waitForIdle()
    }

    @Test
    fun startShowsTheForecastOnHome() {
        waitForForecast()
        // Right after start, Home is the selected tab and shows the first hour's time.
        assertEquals(Tab.HOME, koin<TabController>().selected)
        val firstHour = forecast.hourly.hours.first()
        assertTrue(hasTextNode(firstHour.time.string))
    }

    @Test
    fun eachTabOpens() {
        waitForForecast()
        val tabs = koin<TabController>()
        compose.onNodeWithText(Tab.SETTINGS.label).performClick()
        compose.waitForIdle()
        assertEquals(Tab.SETTINGS, tabs.selected)
        // Settings shows its accelerators entry, which is found by resource name.
        assertTrue(hasTextNode(activityString("accelerators")))

        compose.onNodeWithText(Tab.MAP.label).performClick()
        compose.waitForIdle()
        assertEquals(Tab.MAP, tabs.selected)

        compose.onNodeWithText(Tab.YOU.label).performClick()
        compose.waitForIdle()
        assertEquals(Tab.YOU, tabs.selected)

        compose.onNodeWithText(Tab.HOME.label).performClick()
        compose.waitForIdle()
        assertEquals(Tab.HOME, tabs.selected)
        // Back on Home, the first hour's time shows again.
        assertTrue(hasTextNode(forecast.hourly.hours.first().time.string))
    }

    @Test
    fun endpointPickerChangesTheValueShown() {
        waitForForecast()
        openOverlay()
        // The precipitation probability chip is clicked by its display name, after the overlay has
        // been opened.
        compose.onNodeWithText(getPickerSettingsDisplayName(Endpoint.PRECIP_PROBABILITY).upperFirst(false))
            .performClick()
        compose.waitForIdle()
        assertEquals(Endpoint.PRECIP_PROBABILITY, koin<EndpointController>().selected)
        // The value shown must be the first hour's own precipitation probability string. The !!
        // fails the test if that hour has none.
        val shown = forecast.hourly.hours.first()[Endpoint.PRECIP_PROBABILITY]!!.str
        assertTrue(hasTextNode(shown))
    }

    @Test
    fun switcherChangesLocationAndAPaidSourceOpensThePaywall() {
        waitForForecast()
        val locations = koin<LocationController>()
        // Adding a place needs daoLocations to be non-null, which is awaited for up to 10 seconds.
        compose.waitUntil(timeoutMillis = 10_000) { locations.daoLocations != null }
        // add is a suspending call, so runBlocking waits on the test thread until it returns.
        runBlocking { locations.add(Location(60.39, 5.32, "Bergen", "Norway", "NO", "Europe/Oslo")) }
        compose.waitForIdle()

        // The picker's selected default chip opens the switcher.
        openOverlay()
        compose.onNodeWithText(getPickerSettingsDisplayName(Endpoint.TEMPERATURE).upperFirst(false)).performClick()
        compose.waitForIdle()
        // The current location's chip, which the geocoder leaves unnamed.
        assertTrue(hasTextNode(activityString("current_location")))

        compose.onNodeWithText("Bergen").performClick()
        compose.waitForIdle()
        // Tapping the Bergen chip makes it the selected location.
        assertEquals("Bergen", locations.selected.value?.displayName)

        // The first source tied to a feature is used as the paid one. Choosing it on the free tier
        // must open the SOURCES paywall in the bottom sheet.
        val paid = Source.entries.first { it.associatedFeature != null }
        compose.onNodeWithText(paid.getString()).performClick()
        compose.waitForIdle()
        assertEquals(Paywall.Feature(Feature.SOURCES), ModalSheetStateHolder.paywall.value)
        assertTrue(ModalSheetStateHolder.showBottomSheet.value)
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }

    private fun activityString(key: String): String =
        compose.activity.resources.getString(compose.activity.resources.getIdentifier(key, "string", compose.activity.packageName))
}
