/*
 * Grades sky clarity on a seven-step scale from FULLY to NONE. The companion get maps a percentage
 * reading to a level, and each level maps to localized long, short and one-word text. Levels are
 * declared from clearest to least clear, so comparisons against firstNegativeMax (BIT) follow that
 * order, which runs opposite to Cloudiness.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.PercentagePoint
import kotlinx.serialization.Serializable
import varStrings.localizationProvider

@Serializable
enum class Clarity : Level {
    FULLY,
    MAINLY,
    MOSTLY,
    PARTLY,
    BIT,
    MINIMAL,
    NONE;

    override fun summary(endpoint: Endpoint?) = localizationProvider.getString(
        when (this) {
            FULLY -> "clarity_fully"
            MAINLY -> "clarity_mainly"
            MOSTLY -> "clarity_mostly"
            PARTLY -> "clarity_partly"
            BIT -> "clarity_bit"
            MINIMAL -> "clarity_minimal"
            NONE -> "clarity_none"
        }
    )

    override fun addendum(endpoint: Endpoint?) = localizationProvider.getString(
        when (this) {
            FULLY -> "clarity_fully_description"
            MAINLY -> "clarity_mainly_description"
            MOSTLY -> "clarity_mostly_description"
            PARTLY -> "clarity_partly_description"
            BIT -> "clarity_bit_description"
            MINIMAL -> "clarity_minimal_description"
            NONE -> "clarity_none_description"
        }
    )

    /**
     * The short keys differ from the abbreviated ones only in wording. For example, MINIMAL reads
     * barely_clear here and barely in abbreviatedSummary.
     */
    override fun shortenedSummary(endpoint: Endpoint?) = localizationProvider.getString(
        when (this) {
            FULLY -> "clear"
            MAINLY -> "mainly_clear"
            MOSTLY -> "mostly_clear"
            PARTLY -> "partly_clear"
            BIT -> "bit_clear"
            MINIMAL -> "barely_clear"
            NONE -> "unclear"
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
                MINIMAL -> "barely"
                NONE -> "none"
            }
        )

    override val firstNegativeMax get() = BIT

    /**
     * Only NONE counts as zero or unknown. A null percentage never gets this far, because get
     * returns null for it.
     */
    override val isZeroOrUnknown: Boolean
        get() = this == NONE

    /**
     * These are exclusive upper bounds that get tests, rising from FULLY onward.
     */
    val threshold: Int
        get() = when (this) {
            FULLY -> 5
            MAINLY -> 15
            MOSTLY -> 25
            PARTLY -> 40
            BIT -> TODO()
            MINIMAL -> TODO()
            NONE -> TODO()
        }

    companion object {
        /**
         * A null pct yields null. Bands are tested in rising order with strict less-than, so 12
         * fails the under-5 test and passes the under-15 test, giving MAINLY. Exactly 5 also lands
         * in MAINLY.
         */
        fun get(percentage: PercentagePoint): Level? = percentage.pct?.let {
            when {
                it < FULLY.threshold -> FULLY
                it < MAINLY.threshold -> MAINLY
                it < MOSTLY.threshold -> MOSTLY
                it < PARTLY.threshold -> PARTLY
                it < BIT.threshold -> BIT
                it < MINIMAL.threshold -> MINIMAL
                else -> NONE
            }
        }
    }
}
