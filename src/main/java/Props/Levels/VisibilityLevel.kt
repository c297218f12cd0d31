/*
 * Classifies a visibility distance into eight ordered levels after converting it to kilometres,
 * and supplies localized summary and description text for each level through localizationProvider
 * keys. Declaration order runs from best to worst visibility, so comparisons such as >= POOR
 * select the worse levels.
 */
package Props.Levels

import Props.Endpoint

import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Unit.Distance

import varStrings.localizationProvider

import kotlinx.serialization.Serializable

@Serializable
enum class VisibilityLevel : Level {
    /**
     * Later constants compare greater, so moving a constant changes what isNoteworthy returns.
     */
    EXCELLENT, VERY_GOOD, GOOD, MODERATE, POOR, VERY_POOR, EXTREMELY_POOR, NONE;

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when (this) {
            NONE -> "none"
            EXTREMELY_POOR -> "extremely_poor"
            VERY_POOR -> "very_poor"
            POOR -> "poor"
            MODERATE -> "moderate"
            GOOD -> "good"
            VERY_GOOD -> "very_good"
            EXCELLENT -> "excellent"
        })

    override fun summary(endpoint: Endpoint?): String = localizationProvider.getString(when (this) {
        NONE -> "visibility_none"
        EXTREMELY_POOR -> "visibility_extremely_poor"
        VERY_POOR -> "visibility_very_poor"
        POOR -> "visibility_poor"
        MODERATE -> "visibility_moderate"
        GOOD -> "visibility_good"
        VERY_GOOD -> "visibility_very_good"
        EXCELLENT -> "visibility_excellent"
    })

    /**
     * Strict mode flags POOR through NONE; otherwise MODERATE is also flagged, which leaves only
     * GOOD, VERY_GOOD and EXCELLENT unflagged.
     */
    override fun isNoteworthy(strict: Boolean): Boolean = if (strict) {
        this >= POOR
    } else {
        this >= MODERATE
    }

    override fun addendum(endpoint: Endpoint?): String = localizationProvider.getString(when (this) {
        NONE -> "visibility_none_description"
        EXTREMELY_POOR -> "visibility_extremely_poor_description"
        VERY_POOR -> "visibility_very_poor_description"
        POOR -> "visibility_poor_description"
        MODERATE -> "visibility_moderate_description"
        GOOD -> "visibility_good_description"
        VERY_GOOD -> "visibility_very_good_description"
        EXCELLENT -> "visibility_excellent_description"
    })

    override val firstNegativeMax: Level
        get() = POOR

    companion object {
        // Thresholds are in kilometres.
        fun get(visibility: DistancePoint): VisibilityLevel =
            DistancePoint.getValueInPreferredUnit(visibility.dec, preferredUnit = Distance.km).let {
                // Branches are checked in order, and each upper bound is exclusive except NONE's,
                // which includes 0.05. For example, 0.5 km fails < 0.5 and yields POOR, and
                // exactly 4 km yields GOOD.
                when {
                    it <= 0.05 -> NONE
                    it < 0.2 -> EXTREMELY_POOR
                    it < 0.5 -> VERY_POOR
                    it < 1 -> POOR
                    it < 4 -> MODERATE
                    it < 10 -> GOOD
                    it < 20 -> VERY_GOOD
                    else -> EXCELLENT
                }
            }
    }
}
