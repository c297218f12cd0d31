/*
 * Grades cloud cover on a seven-step scale declared from NONE up to FULLY. The companion get maps
 * a percentage to a level, and each level maps to localized long, short and one-word text. Because
 * the order rises with cover, comparisons against firstNegativeMax treat MOSTLY and heavier as the
 * negative side.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.PercentagePoint
import varStrings.localizationProvider

enum class Cloudiness : Level {
    NONE,
    MINIMAL,
    BIT,
    PARTLY,
    MOSTLY,
    MAINLY,
    FULLY;

    override fun summary(endpoint: Endpoint?) = localizationProvider.getString(
        when (this) {
            FULLY -> "cloud_cover_fully"
            MAINLY -> "cloud_cover_mainly"
            MOSTLY -> "cloud_cover_mostly"
            PARTLY -> "cloud_cover_partly"
            BIT -> "cloud_cover_bit"
            MINIMAL -> "cloud_cover_minimal"
            NONE -> "cloud_cover_none"
        }
    )

    override fun addendum(endpoint: Endpoint?) = localizationProvider.getString(
        when (this) {
            FULLY -> "cloud_cover_fully_description"
            MAINLY -> "cloud_cover_mainly_description"
            MOSTLY -> "cloud_cover_mostly_description"
            PARTLY -> "cloud_cover_partly_description"
            BIT -> "cloud_cover_bit_description"
            MINIMAL -> "cloud_cover_minimal_description"
            NONE -> "cloud_cover_none_description"
        }
    )

    override fun shortenedSummary(endpoint: Endpoint?) = localizationProvider.getString(
        when (this) {
            FULLY -> "overcast"
            MAINLY -> "mainly_cloudy"
            MOSTLY -> "mostly_cloudy"
            PARTLY -> "partly_cloudy"
            // BIT and MINIMAL share one short phrase, so the short text cannot tell them apart.
            BIT, MINIMAL -> "few_clouds"
            NONE -> "no_clouds"
        }
    )

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(
            when (this) {
                FULLY -> "fully"
                MAINLY -> "mainly"
                MOSTLY -> "mostly"
                PARTLY -> "partly"
                BIT -> "bit"
                MINIMAL -> "minimal"
                NONE -> "none"
            }
        )

    override val firstNegativeMax get() = MOSTLY

    override val isZeroOrUnknown: Boolean
        get() = this == NONE

    /**
     * These are inclusive lower bounds that get tests from the highest down. NONE's 0 is never
     * tested, because anything under 10 already falls to the else branch.
     */
    val threshold: Int
        get() = when (this) {
            FULLY -> 95
            MAINLY -> 75
            MOSTLY -> 50
            PARTLY -> 40
            BIT -> 25
            MINIMAL -> 10
            NONE -> 0
        }

    companion object {
        /**
         * Thresholds are checked from the top down with >=, and the first match wins. For example,
         * 60 fails 95 and 75 and passes 50, giving MOSTLY. Negative values end as NONE, and a null
         * pct yields null.
         */
        fun get(percentage: PercentagePoint) = percentage.pct?.let {
            when {
                it >= FULLY.threshold -> FULLY
                it >= MAINLY.threshold -> MAINLY
                it >= MOSTLY.threshold -> MOSTLY
                it >= PARTLY.threshold -> PARTLY
                it >= BIT.threshold -> BIT
                it >= MINIMAL.threshold -> MINIMAL
                else -> NONE
            }
        }
    }
}
