/*
 * Checks the paywall sheet that ModalSheetStateHolder.gate opens. It covers what pressing buy does
 * with and without a purchase recorded in BillingStandIn, and whether the button's label can be
 * seen against its pill. BillingStandIn.purchases is shared between tests, so it is cleared after
 * each one, and every test resets the sheet state at its end.
 */
package com.zenletia.zenletia.android

import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import billing.BillingPurchase
import billing.BillingStandIn
import dependencies.localizationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import store.Paywall
import store.Tier
import zenletia.zenletia.Settings.settings

/**
 * The paywall sheet that gated features open: on the unpaid stand-in the purchase leaves the tier
 * free and the sheet open; with a purchase recorded by the test, the upgrade screen follows.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class PaywallSheetTest {
    @get:Rule(order = 0)
    val app = AppStartRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Runs after each test, so a purchase added by one test is gone in the next.
     */
    @After
    fun clearPurchases() = BillingStandIn.purchases.clear()

    /**
     * Gates PLUS on the UI thread, checks that the sheet asks for that tier, and presses buy.
     * Callers do their own waiting afterwards.
     */
    private fun openPaywallAndBuy() {
        app.awaitForecast()
        compose.runOnUiThread { ModalSheetStateHolder.gate(Tier.PLUS) }
        compose.waitForIdle()
        assertEquals(Paywall.Tier(Tier.PLUS), ModalSheetStateHolder.paywall.value)
        compose.onNodeWithText(localizationProvider.getString("buy_plus")).performClick()
    }

    @Test
    fun theUnpaidStandInLeavesTheTierFreeAndThePaywallOpen() {
        openPaywallAndBuy()
        compose.waitForIdle()
        // Without a recorded purchase, the tier stays free and the sheet stays open.
        assertTrue(settings.tier.value.isFree())
        assertTrue(ModalSheetStateHolder.showBottomSheet.value)
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }

    @Test
    fun theGetPlusLabelStandsOutFromItsButton() {
        app.awaitForecast()
        compose.runOnUiThread { ModalSheetStateHolder.gate(Tier.PLUS) }
        compose.waitForIdle()
        val button = compose.onNodeWithText(localizationProvider.getString("buy_plus")).captureToImage().toPixelMap()
        // The pixel at a tenth of the width on the middle row is taken as the pill's colour. The
        // middle half of that row is then searched for any pixel that differs. For example, a 200
        // px wide button is sampled at x 20 and searched over x 50 to 149.
        val middle = button.height / 2
        val pill = button[button.width / 10, middle]
        // The label crosses the button's middle row: some of its pixels differ from the pill's colour.
        assertTrue((button.width / 4 until button.width * 3 / 4).any { button[it, middle] != pill })
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }

    @Test
    fun aPurchaseRecordedByTheTestShowsTheUpgradeScreen() {
        // A yearly plus purchase is recorded before buy is pressed, so the purchase flow finds it.
        BillingStandIn.purchases += BillingPurchase("plus_yearly", System.currentTimeMillis(), null)
        openPaywallAndBuy()
        // Waits in real time for up to 10 seconds, moving the compose clock on by 50 ms per check,
        // until the tier becomes PLUS.
        app.awaitUntil(10_000, { compose.mainClock.advanceTimeBy(50) }) { settings.tier.value == Tier.PLUS }
        app.awaitUntil(5_000, { compose.mainClock.advanceTimeBy(50) }) {
            // Any one of the three upgrade texts, with case ignored, counts as the upgrade screen
            // showing.
            listOf(R.string.thank_you_for_upgrading, R.string.leveling_up_xp, R.string.lets_go).any {
                compose.onAllNodes(hasText(compose.activity.getString(it), ignoreCase = true))
                    .fetchSemanticsNodes().isNotEmpty()
            }
        }
        compose.runOnUiThread { ModalSheetStateHolder.reset() }
    }
}
