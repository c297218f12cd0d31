package store

/**
 * Membership tiers, ordered from the free tier up. A tier includes every tier declared before it,
 * so a feature opens to its minimum tier and to each tier after it.
 */
enum class Tier {
    BASIC,
    PLUS,
    LIGHTNING;

    fun isFree(): Boolean = this == BASIC

    fun isLightning(): Boolean = this == LIGHTNING

    /**
     * True when this tier reaches [required], e.g. LIGHTNING includes PLUS but BASIC does not.
     */
    fun includes(required: Tier): Boolean = ordinal >= required.ordinal
}
