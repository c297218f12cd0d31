/*
 * Maps an integer UV index reading to one of five ordered levels and turns each level into
 * localized text through localizationProvider string keys. Each text member picks its key with an
 * exhaustive when, so a new constant needs a key in every member. isNoteworthy relies on the order
 * in which the constants are declared.
 */
package Props.Levels

import Props.Endpoint

import zenletia.zenletia.Props.Point.UvIndexPoint

import varStrings.localizationProvider

import kotlinx.serialization.Serializable

@Serializable
enum class UvIndexLevel : Level {
    /**
     * Declared from mildest to strongest, so >= comparisons follow this order; reordering the
     * constants changes which levels count as noteworthy.
     */
    LOW, MODERATE, HIGH, VERY_HIGH, EXTREME;

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when (this) {
            LOW -> "low"
            MODERATE -> "moderate"
            HIGH -> "high"
            VERY_HIGH -> "very_high"
            EXTREME -> "extreme"
        })

    override fun summary(endpoint: Endpoint?): String = localizationProvider.getString(when (this) {
        LOW -> "uv_index_low"
        MODERATE -> "uv_index_moderate"
        HIGH -> "uv_index_high"
        VERY_HIGH -> "uv_index_very_high"
        EXTREME -> "uv_index_extreme"
    })

    override fun shortenedSummary(endpoint: Endpoint?): String = localizationProvider.getString(when (this) {
        LOW -> "shortened_uv_index_low"
        MODERATE -> "shortened_uv_index_moderate"
        HIGH -> "shortened_uv_index_high"
        VERY_HIGH -> "shortened_uv_index_very_high"
        EXTREME -> "shortened_uv_index_extreme"
    })

    override fun addendum(endpoint: Endpoint?): String = localizationProvider.getString(when (this) {
        LOW -> "uv_index_low_description"
        MODERATE -> "uv_index_moderate_description"
        HIGH -> "uv_index_high_description"
        VERY_HIGH -> "uv_index_very_high_description"
        EXTREME -> "uv_index_extreme_description"
    })

    /**
     * Strict mode flags only HIGH, VERY_HIGH and EXTREME; otherwise MODERATE also counts, so
     * MODERATE is noteworthy only when strict is false.
     */
    override fun isNoteworthy(strict: Boolean): Boolean = if (strict) {
        this >= HIGH
    } else {
        this >= MODERATE
    }

    override val firstNegativeMax: Level
        get() = MODERATE

    companion object {
        /**
         * The inclusive integer ranges are checked top to bottom: a reading of 7 gives HIGH, and
         * 11 matches no range and falls through to EXTREME.
         */
        fun get(uv: UvIndexPoint): UvIndexLevel = when (uv.int) {
            in 0..2 -> LOW
            in 3..5 -> MODERATE
            in 6..7 -> HIGH
            in 8..10 -> VERY_HIGH
            else -> EXTREME
        }
    }
}
