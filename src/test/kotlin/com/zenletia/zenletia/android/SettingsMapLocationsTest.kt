/*
 * Drives the Settings tab's panes, the Map tab and the location sheet in the running app, and
 * reads the results back from settings and LocationController. Where a result is awaited with
 * awaitUi, the test waits in real time while moving the compose clock on. The rename dialog runs
 * with a paused clock, and settleDialog follows each change to it so that its text field lays out.
 * The map test sets back the entitlement and sheet state it changes.
 */
package com.zenletia.zenletia.android

import Props.Endpoint
import Props.MapEndpoint
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import java.time.Duration
import dependencies.LocationController
import navigation.Tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import store.Feature
import store.Paywall
import networking.sources.Source
import varStrings.getPickerSettingsDisplayName
import varStrings.getString
import varStrings.groupDisplayName
import varStrings.shortDisplayName
import varStrings.upperFirst
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.settings

/**
 * The Settings, Map and location parts of the app, from its start: accelerators, appearance,
 * membership, the map chips and controls, and the location sheet.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class SettingsMapLocationsTest {
    /**
     * Order 0 makes this the outer rule, so the app is prepared before MainActivity launches.
     */
    @get:Rule(order = 0)
    val app = AppStartRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun start() {
        app.awaitForecast()
        compose.waitForIdle()
    }

    /** Waits in real time, moving the compose clock on too. */
    private fun awaitUi(timeoutMillis: Long, condition: () -> Boolean) =
        app.awaitUntil(timeoutMillis, { compose.mainClock.advanceTimeBy(50) }, condition)

    /**
     * Resolves a string resource by its name at runtime. If the key is unknown, getIdentifier
     * returns 0 and getString throws.
     */
    private fun string(key: String): String =
        compose.activity.resources.getString(compose.activity.resources.getIdentifier(key, "string", compose.activity.packageName))

    /**
     * Opens the Settings tab, then the pane whose entry shows the given resource string, such as
     * accelerators or membership.
     */
    private fun openSettingsPane(key: String) {
        compose.onNodeWithText(Tab.SETTINGS.label).performClick()
        compose.waitForIdle()
        compose.onNodeWithText(string(key)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun acceleratorsToggleAnEndpointAndASourceAndReorderTheGroups() {
        start()
        openSettingsPane("accelerators")
        val header = getPickerSettingsDisplayName(Endpoint.PRECIP_PROBABILITY).upperFirst()
        // Scrolls the last scrollable node until the precipitation probability header is on
        // screen.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(header))
        // Picks the switch that is on and sits beside that header. The unmerged tree is searched
        // so the switch is its own node.
        val switch = compose.onNode(isToggleable() and isOn() and hasAnySibling(hasText(header)), useUnmergedTree = true)
        // On, the knob sits at the track's end: the track at a fifth of the width, the knob at seven tenths.
        switch.captureToImage().toPixelMap().let { assertNotEquals(it[it.width / 5, it.height / 2], it[it.width * 7 / 10, it.height / 2]) }
        switch.performClick()
        compose.waitForIdle()
        // Turning the switch off adds the endpoint to the picker's hidden set.
        assertTrue(Endpoint.PRECIP_PROBABILITY in settings.pickerConfiguration.value.hidden)

        // A source's switch in the switcher section.
        val source = Source.entries.first { it != settings.source.value }
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(source.getString()))
        compose.onNode(isToggleable() and hasAnySibling(hasText(source.getString())), useUnmergedTree = true).performClick()
        compose.waitForIdle()
        assertTrue(source in settings.switcherConfiguration.value.hiddenSources)

        // The picker's first group is recorded before the drag, to show later that the order
        // changed.
        val first = settings.pickerConfiguration.value.order.first()
        // Scrolls back to index 0, where the first group's handle lies.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToIndex(0)
        // Step by step, so the pane recomposes between the drag's events as it does on a device.
        val handle = compose.onNodeWithContentDescription(string("reorder_endpoint_group").format(first.groupDisplayName))
        handle.performTouchInput { down(center) }
        // Twelve moves of 8 px drag the handle 96 px down in all, with an idle after each move.
        repeat(12) {
            handle.performTouchInput { moveBy(Offset(0f, 8f)) }
            compose.waitForIdle()
        }
        handle.performTouchInput { up() }
        // Waits up to 5 seconds for the first group to change before asserting.
        awaitUi(5_000) { settings.pickerConfiguration.value.order.first() != first }
        assertNotEquals(first, settings.pickerConfiguration.value.order.first())
    }

    @Test
    fun appearanceChangesThemeIconSetAndFont() {
        start()
        openSettingsPane("appearance")
        // The dark option is matched in upper case, so the string is upper-cased before the
        // lookup.
        compose.onNodeWithText(string("dark").uppercase()).performClick()
        compose.onNodeWithContentDescription(string("icon_set_minimal_preview_description")).performClick()
        compose.onNodeWithText(string("font_classy")).performClick()
        compose.waitForIdle()
        assertEquals(AppSettings.Theme.DARK, settings.theme.value)
        assertEquals(AppSettings.IconSet.MINIMAL, settings.iconSet.value)
        // All three choices are read back from settings after a single idle.
        assertEquals(AppSettings.AppFont.CLASSY, settings.appFont.value)
    }

    @Test
    fun restorePurchasesFindsNothingOnTheStandIn() {
        start()
        openSettingsPane("membership")
        // Clicks the first clickable node with the restore text, as that text may appear on more
        // than one node.
        compose.onAllNodes(hasText(string("restore")) and hasClickAction()).onFirst().performClick()
        // Waits up to 10 seconds for the message that restoring failed for a basic member. The
        // tier must still be free afterwards.
        awaitUi(10_000) {
            compose.onAllNodes(hasText(string("restore_purchases_basic_member_failed"))).fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(settings.tier.value.isFree())
    }

    @Test
    fun mapChipsAreGatedAndControlsDisabledOnTheFreeTier() {
        start()
        compose.onNodeWithText(Tab.MAP.label).performClick()
        compose.waitForIdle()
        // Zoom in is disabled on the free tier.
        compose.onNodeWithContentDescription("Zoom in").assertIsNotEnabled()
        compose.onNodeWithText(MapEndpoint.TEMPERATURE.shortDisplayName.upperFirst(false)).performClick()
        compose.waitForIdle()
        // On the free tier, the temperature layer chip opens the MAP_LAYERS paywall.
        assertEquals(Paywall.Feature(Feature.MAP_LAYERS), ModalSheetStateHolder.paywall.value)
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
        // A layer above the tier (as after a lapsed membership) is faded behind the upgrade prompt
        compose.runOnUiThread { settings.updateEntitlement(store.Tier.PLUS, false) }
        // The layer is chosen while on PLUS, and then BASIC is restored, which leaves the chosen
        // layer above the tier.
        compose.onNodeWithText(MapEndpoint.TEMPERATURE.shortDisplayName.upperFirst(false)).performClick()
        compose.runOnUiThread { settings.updateEntitlement(store.Tier.BASIC, false) }
        compose.onNodeWithText(Tab.HOME.label).performClick()
        // Leaving for Home and coming back shows the map again under BASIC.
        compose.onNodeWithText(Tab.MAP.label).performClick()
        compose.waitForIdle()
        // The prompt's buy button is clicked through its semantics action and must open the PLUS
        // tier paywall.
        compose.onNodeWithText(string("buy_plus")).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertEquals(Paywall.Tier(store.Tier.PLUS), ModalSheetStateHolder.paywall.value)
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }

    /**
     * Moves the paused compose clock and the main looper on, then lays out the open dialog:
     * under Robolectric a dialog's window is not drawn again after its first layout, so the text
     * field's later layouts would wait for that draw for ever.
     */
    private fun settleDialog() {
        // Six rounds of 50 ms on the compose clock and 20 ms on the main looper give 300 ms and
        // 120 ms in all.
        repeat(6) {
            compose.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        // Finds the compose root inside the latest dialog's window and measures and lays it out
        // directly. The !! fails the test if there is no window or compose root.
        compose.runOnUiThread { ShadowDialog.getLatestDialog().window!!.decorView.composeRoot()!!.measureAndLayoutForTest() }
    }

    /**
     * A depth-first search. It returns this view if it is a ViewRootForTest, otherwise the first
     * such view found among its children in order, or null.
     */
    private fun View.composeRoot(): ViewRootForTest? =
        this as? ViewRootForTest ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    @Test
    fun theLocationSheetSearchesAddsSelectsRenamesAndRemovesAPlace() {
        start()
        val locations = GlobalContext.get().get<LocationController>()
        // Opens the location sheet directly through its state holder, on the UI thread.
        compose.runOnUiThread { com.zenletia.zenletia.android.screens.location.LocationModalSheetStateHolder.show(true) }
        compose.waitForIdle()
        // The current location's row, which the geocoder leaves unnamed.
        compose.onNodeWithText(string("current_location")).assertExists()
        // The search field must have focus as soon as the sheet opens, and typing Bergen starts
        // the search.
        compose.onNode(hasSetTextAction()).assertIsFocused().performTextInput("Bergen")
        awaitUi(15_000) {
            // Results count only when they are clickable and not the text field itself, which also
            // contains Bergen. The wait lasts up to 15 seconds.
            compose.onAllNodes(hasText("Bergen", substring = true) and hasClickAction() and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(hasText("Bergen", substring = true) and hasClickAction() and !hasSetTextAction()).onFirst().performClick()
        // Choosing a result saves the place, and the first saved row must be the selected
        // location.
        awaitUi(10_000) { locations.locationManagementState.value.saved.isNotEmpty() }
        val row = locations.locationManagementState.value.saved.first()
        assertEquals(row.location, locations.selected.value)

        // Renamed through the dialog, which refuses a blank name; the clock is paused while it is open.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription(string("rename")).performClick()
        settleDialog()
        val ok = compose.onNodeWithText(compose.activity.getString(android.R.string.ok))
        // A single space as the name must leave OK disabled.
        compose.onNode(hasSetTextAction() and hasText("Bergen", substring = true)).performTextReplacement(" ")
        settleDialog()
        ok.assertIsNotEnabled()
        // The field is now found by its current text, the single space, and that text is replaced
        // with Cabin.
        compose.onNode(hasSetTextAction() and hasText(" ")).performTextReplacement("Cabin")
        settleDialog()
        ok.performClick()
        // The clock runs on its own again before the rename is awaited.
        compose.mainClock.autoAdvance = true
        // The rename is checked in the saved list, not on screen.
        awaitUi(10_000) { locations.locationManagementState.value.saved.first().location.displayName == "Cabin" }

        // A left swipe on the Cabin row brings out its remove action.
        compose.onAllNodes(hasText("Cabin") and hasClickAction()).onFirst().performTouchInput { swipeLeft() }
        // The saved place's row comes after the current location's.
        compose.onAllNodes(hasContentDescription(string("remove"))).onLast().performClick()
        awaitUi(10_000) { locations.locationManagementState.value.saved.isEmpty() }
        // Once the saved list is empty, no row with the removed place's id remains.
        assertFalse(locations.locationManagementState.value.saved.any { it.id == row.id })
    }
}
