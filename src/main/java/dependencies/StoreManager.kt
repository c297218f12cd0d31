package dependencies

import androidx.lifecycle.ViewModel
import billing.BillingPurchase
import billing.BillingStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import store.Plan
import store.Tier
import zenletia.zenletia.Settings.AppSettings

/**
 * The membership as billing reports it. Product ids read "<tier>_<plan>", with a "legacy_" prefix
 * for products no longer sold; the highest tier among the active purchases wins. With no active
 * purchase the tier is the free one and there is no plan or expiry.
 */
class StoreManager(private val appSettings: AppSettings) : ViewModel() {
    var plan: Plan? = null
        private set
    var expiry: StoreExpiry? = null
        private set

    init {
        apply(BillingStandIn.queryPurchases())
    }

    /**
     * Asks billing again and applies its answer; true when a paid membership was found.
     */
    suspend fun restorePurchases(): Boolean {
        val purchases = withContext(Dispatchers.IO) { BillingStandIn.queryPurchases() }
        return apply(purchases)
    }

    private fun apply(purchases: List<BillingPurchase>): Boolean {
        val best = purchases.mapNotNull { purchase -> parse(purchase)?.let { purchase to it } }
            .maxByOrNull { (_, product) -> product.tier.ordinal }
        if (best == null) {
            plan = null
            expiry = null
            appSettings.updateEntitlement(Tier.BASIC, isActiveSubscriptionOnDeprecatedProduct = false)
            return false
        }
        val (purchase, product) = best
        plan = product.plan
        expiry = purchase.expiresAtMillis?.let {
            StoreExpiry(Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault()))
        }
        appSettings.updateEntitlement(product.tier, isActiveSubscriptionOnDeprecatedProduct = product.isLegacy)
        return !product.tier.isFree()
    }

    private data class Product(val tier: Tier, val plan: Plan, val isLegacy: Boolean)

    private fun parse(purchase: BillingPurchase): Product? {
        val isLegacy = purchase.productId.startsWith(LEGACY_PREFIX)
        val parts = purchase.productId.removePrefix(LEGACY_PREFIX).split("_")
        if (parts.size != 2) return null
        val tier = Tier.entries.firstOrNull { it.name.equals(parts[0], ignoreCase = true) } ?: return null
        val plan = Plan.entries.firstOrNull { it.name.equals(parts[1], ignoreCase = true) } ?: return null
        return Product(tier, plan, isLegacy)
    }

    companion object {
        private const val LEGACY_PREFIX = "legacy_"
    }
}
