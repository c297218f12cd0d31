package store

/**
 * How a paid tier was bought. LIFETIME never expires; the others renew until cancelled.
 */
enum class Plan {
    MONTHLY,
    YEARLY,
    LIFETIME;

    fun isLifetime(): Boolean = this == LIFETIME
}
