/*
 * Maps a percentage to one of eight ordered probability grades and renders each grade as localized
 * text. Each text method picks a resource key from the grade. It passes that key to getString
 * together with a localized noun (rain, snow, precipitation or thunder). The noun is chosen from
 * the endpoint and an optional precipitation kind. The single-argument Level overrides delegate
 * with no kind. The lookup bands and the noteworthiness check both rely on declaration order.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Props.Point.PercentagePoint
import kotlinx.serialization.Serializable
import varStrings.getLocalizationProvider

@Serializable
enum class ProbabilityLevel : Level {
    /**
     * Declaration order runs from least to most likely and is what the >= checks in isNoteworthy
     * compare.
     */
    NONE, VERY_LOW, LOW, POSSIBLE, PROBABLE, HIGH, VERY_HIGH, EXTREMELY_HIGH;

    override val abbreviatedSummary: String
        get() {
            return getLocalizationProvider().getString(
                when (this) {
                    NONE -> "none"
                    VERY_LOW -> "very_low"
                    LOW -> "low"
                    POSSIBLE -> "possible"
                    PROBABLE -> "probable"
                    HIGH -> "high"
                    VERY_HIGH -> "very_high"
                    EXTREMELY_HIGH -> "extremely_high"
                }
            )
        }

    /**
     * Always passes a null kind, so through this override the noun can only be thunder, for
     * THUNDER_PROBABILITY, or rain.
     */
    override fun shortenedSummary(endpoint: Endpoint?): String {
        return shortenedSummary(endpoint, null)
    }

    /**
     * Prefixes "shortened_" to the summary key, so HIGH looks up "shortened_probability_high". The
     * noun rule here is repeated in summary and addendum, so a change to it must be made in all
     * three.
     */
    fun shortenedSummary(endpoint: Endpoint?, pkind: SimplePKind? = null): String {
        return getLocalizationProvider().getString(
            "shortened_" + when (this) {
                NONE -> "probability_none"
                VERY_LOW -> "probability_very_low"
                LOW -> "probability_low"
                POSSIBLE -> "probability_possible"
                PROBABLE -> "probability_probable"
                HIGH -> "probability_high"
                VERY_HIGH -> "probability_very_high"
                EXTREMELY_HIGH -> "probability_extremely_high"
            },
            if (endpoint == null || pkind != null)
                if (endpoint != null && pkind == SimplePKind.SNOW)
                    getLocalizationProvider().getString("snow")
                else if (endpoint != null && pkind == SimplePKind.PRECIPITATION)
                    getLocalizationProvider().getString("precipitation")
                else getLocalizationProvider().getString("rain")
            else if (endpoint == Endpoint.THUNDER_PROBABILITY)
                getLocalizationProvider().getString("thunder")
            else getLocalizationProvider().getString("rain")
        )
    }

    override fun summary(endpoint: Endpoint?): String {
        return summary(endpoint, null)
    }

    /**
     * For example, HIGH with Endpoint.THUNDER_PROBABILITY and no kind looks up "probability_high"
     * with the thunder string as second argument.
     */
    fun summary(endpoint: Endpoint?, pkind: SimplePKind? = null): String {
        return getLocalizationProvider().getString(
            when (this) {
                NONE -> "probability_none"
                VERY_LOW -> "probability_very_low"
                LOW -> "probability_low"
                POSSIBLE -> "probability_possible"
                PROBABLE -> "probability_probable"
                HIGH -> "probability_high"
                VERY_HIGH -> "probability_very_high"
                EXTREMELY_HIGH -> "probability_extremely_high"
            },
            if (endpoint == null || pkind != null)
                if (endpoint != null && pkind == SimplePKind.SNOW)
                    getLocalizationProvider().getString("snow")
                else if (endpoint != null && pkind == SimplePKind.PRECIPITATION)
                    getLocalizationProvider().getString("precipitation")
                else getLocalizationProvider().getString("rain")
            else if (endpoint == Endpoint.THUNDER_PROBABILITY)
                getLocalizationProvider().getString("thunder")
            else getLocalizationProvider().getString("rain")
        )
    }

    override fun addendum(endpoint: Endpoint?): String {
        return addendum(endpoint, null)
    }

    /**
     * Same scheme as summary with a _description suffix; the final else is reached only by
     * EXTREMELY_HIGH.
     */
    fun addendum(endpoint: Endpoint?, pkind: SimplePKind? = null): String {
        return getLocalizationProvider().getString(
            when (this) {
                NONE -> "probability_none_description"
                VERY_LOW -> "probability_very_low_description"
                LOW -> "probability_low_description"
                POSSIBLE -> "probability_possible_description"
                PROBABLE -> "probability_probable_description"
                HIGH -> "probability_high_description"
                VERY_HIGH -> "probability_very_high_description"
                else -> "probability_extremely_high_description"
            },
            if (endpoint == null || pkind != null)
                if (endpoint != null && pkind == SimplePKind.SNOW)
                    getLocalizationProvider().getString("snow")
                else if (endpoint != null && pkind == SimplePKind.PRECIPITATION)
                    getLocalizationProvider().getString("precipitation")
                else getLocalizationProvider().getString("rain")
            else if (endpoint == Endpoint.THUNDER_PROBABILITY)
                getLocalizationProvider().getString("thunder")
            else getLocalizationProvider().getString("rain")
        )
    }

    override val abbreviatedShortSummary: String
        get() {
            // Matches abbreviatedSummary for every grade except EXTREMELY_HIGH, which shows the
            // "certain" string instead of "extremely_high".
            return when (this) {
                NONE -> abbreviatedSummary
                VERY_LOW -> abbreviatedSummary
                LOW -> abbreviatedSummary
                POSSIBLE -> abbreviatedSummary
                PROBABLE -> abbreviatedSummary
                HIGH -> abbreviatedSummary
                VERY_HIGH -> abbreviatedSummary
                EXTREMELY_HIGH -> getLocalizationProvider().getString("certain")
            }
        }

    /**
     * Strict accepts HIGH and above, while lenient accepts POSSIBLE and above, so NONE, VERY_LOW
     * and LOW are never noteworthy.
     */
    override fun isNoteworthy(strict: Boolean): Boolean {
        return if (strict)
            this >= HIGH
        else
            this >= POSSIBLE
    }

    override val isZeroOrUnknown: Boolean get() {
        // True only for NONE; the enum has no separate unknown grade, so a 0% reading and an
        // unknown one are not told apart here.
        return equals(NONE)
    }

    override val firstNegativeMax: Level
        get() = PROBABLE

    companion object {
        /**
         * As an operator, this lets callers write ProbabilityLevel[point].
         */
        operator fun get(percentage: PercentagePoint): ProbabilityLevel {
            // pct takes precedence, and int is used only when pct is null.
            val value = percentage.pct ?: percentage.int
            // Bands are tried in order with exclusive upper bounds: 0 gives NONE, 9 gives
            // VERY_LOW, 29 gives LOW, 30 gives POSSIBLE and 99 gives VERY_HIGH, while 100 or more
            // gives EXTREMELY_HIGH. A negative value fails the zero check and lands in VERY_LOW.
            return when {
                value == 0 -> NONE
                value < 10 -> VERY_LOW
                value < 30 -> LOW
                value < 50 -> POSSIBLE
                value < 70 -> PROBABLE
                value < 90 -> HIGH
                value < 100 -> VERY_HIGH
                else -> EXTREMELY_HIGH
            }
        }
    }
}
