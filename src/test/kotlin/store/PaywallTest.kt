package store

import billing.BillingPurchase
import billing.BillingStandIn
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zenletia.zenletia.android.MyApplication
import dependencies.StoreManager
import location.hasBackgroundLocationFeatureAccess
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import zenletia.zenletia.Settings.settings

@RunWith(AndroidJUnit4::class)
@Config(application = MyApplication::class)
class PaywallTest {
    /**
     * Looked up in Koin's global context on every read rather than held, so it follows the context
     * made by the latest application start.
     */
    private val store: StoreManager
        get() = GlobalContext.get().get()

    @After
    fun tearDown() {
        // The purchase list outlives a test; without clearing it, one test's purchase would make
        // the next test's user look paid.
        BillingStandIn.purchases.clear()
        stopKoin()
    }

    @Test
    fun theBillingStandInAnswersUnpaid() = runBlocking {
        // With no purchases, restore reports false and leaves plan and expiry null on the BASIC
        // tier, where TIME_FILTERS is locked but MAP_PRECIPITATION stays open.
        assertFalse(store.restorePurchases())
        assertNull(store.plan)
        assertNull(store.expiry)
        assertEquals(Tier.BASIC, settings.tier.value)
        assertFalse(Paywall.canAccess(Feature.TIME_FILTERS))
        assertTrue(Paywall.canAccess(Feature.MAP_PRECIPITATION))
    }

    @Test
    fun aPaidTierOpensItsFeatures() = runBlocking {
        val now = System.currentTimeMillis()
        // A yearly plus purchase that ends one day from now (86,400,000 ms).
        BillingStandIn.purchases += BillingPurchase("plus_yearly", now, now + 86_400_000L)

        assertTrue(store.restorePurchases())
        assertEquals(Tier.PLUS, settings.tier.value)
        assertEquals(Plan.YEARLY, store.plan)
        assertTrue(Paywall.canAccess(Feature.TIME_FILTERS))
        // The second argument is the deprecated-product flag; with it false, the PLUS tier grants
        // background location.
        assertTrue(hasBackgroundLocationFeatureAccess(settings.tier.value, false))
    }

    @Test
    fun aMembershipBoughtBeforeTheStartIsKnownFromTheStart() {
        BillingStandIn.purchases += BillingPurchase("plus_yearly", System.currentTimeMillis(), null)
        // The process starts again, as for a widget or a worker, with no screen to ask the store.
        stopKoin()
        MyApplication.instance.onCreate()

        assertEquals(Tier.PLUS, settings.tier.value)
    }

    @Test
    fun expiredAndDeprecatedPurchases() = runBlocking {
        val now = System.currentTimeMillis()
        // It ended one second ago, so restore reports false and the tier stays BASIC.
        BillingStandIn.purchases += BillingPurchase("lightning_monthly", now - 2_000L, now - 1_000L)
        assertFalse(store.restorePurchases())
        assertEquals(Tier.BASIC, settings.tier.value)

        // An active legacy product restores true and sets the deprecated-product flag, and that
        // flag then denies background location.
        BillingStandIn.purchases += BillingPurchase("legacy_plus_monthly", now, null)
        assertTrue(store.restorePurchases())
        assertTrue(settings.isActiveSubscriptionOnDeprecatedProduct.value)
        assertFalse(
            hasBackgroundLocationFeatureAccess(
                settings.tier.value,
                isActiveSubscriptionOnDeprecatedProduct = settings.isActiveSubscriptionOnDeprecatedProduct.value,
            )
        )
    }
}
