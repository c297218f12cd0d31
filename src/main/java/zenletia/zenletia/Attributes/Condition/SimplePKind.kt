/*
 * Coarse precipitation categories that expand back to a PKind.
 */
package zenletia.zenletia.Attributes.Condition

enum class SimplePKind {
    RAIN,
    HAIL,
    SLEET,
    SNOW,
    PRECIPITATION;

    /**
     * This inverts `simplify` except for Rain(MIXED), which simplifies to PRECIPITATION and comes
     * back as Mixed.
     */
    fun complexify(): PKind = when (this) {
        RAIN -> PKind.Rain(RKind.NORMAL)
        HAIL -> PKind.Rain(RKind.HAIL)
        SLEET -> PKind.Rain(RKind.SLEET)
        SNOW -> PKind.Snow
        PRECIPITATION -> PKind.Mixed
    }
}
