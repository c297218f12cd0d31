package billing

/**
 * Part of the billing stand-in (see [BillingStandIn]): one purchase as billing reports it, with
 * its product id and, for a subscription, when it expires.
 */
data class BillingPurchase(
    val productId: String,
    val purchasedAtMillis: Long,
    val expiresAtMillis: Long?,
)
