package billing

/**
 * Stand-in for Google Play Billing, which can't be reached here. It answers purchase queries from
 * the purchases recorded in it, dropping expired ones. The app records none, so for the app it
 * always answers unpaid and has nothing to restore; only test code records a purchase (or clears
 * them) to exercise the paid paths.
 */
object BillingStandIn {
    /**
     * The purchases recorded; only test code adds to it (or clears it).
     */
    internal val purchases: MutableList<BillingPurchase> = java.util.Collections.synchronizedList(mutableListOf())

    /**
     * The purchases still active at [nowMillis].
     */
    fun queryPurchases(nowMillis: Long = System.currentTimeMillis()): List<BillingPurchase> =
        synchronized(purchases) {
            purchases.filter { it.expiresAtMillis == null || it.expiresAtMillis > nowMillis }
        }
}
