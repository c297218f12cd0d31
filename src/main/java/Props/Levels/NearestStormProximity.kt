/*
 * Ranks storm distance into five ordered levels, mapping each to localized text keys for summary,
 * description and short label. The companion get converts a distance to kilometres and picks the
 * level by thresholds; enum order drives the noteworthiness comparisons.
 */
package Props.Levels

import Props.Endpoint

import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Unit.Distance

import varStrings.getLocalizationProvider

import kotlinx.serialization.Serializable

@Serializable
enum class NearestStormProximity: Level {
    NONE,
    DISTANT,
    APPROACHING,
    NEARBY,
    OVERHEAD;

    /**
     * The endpoint argument is unused; the else branch only matches NONE.
     */
    override fun summary(endpoint: Endpoint?): String = getLocalizationProvider().getString(when (this) {
        OVERHEAD    -> "nearest_storm_overhead"
        NEARBY      -> "nearest_storm_close"
        APPROACHING -> "nearest_storm_approaching"
        DISTANT     -> "nearest_storm_distant"
        else        -> "nearest_storm_none"
    })

    override fun addendum(endpoint: Endpoint?): String = getLocalizationProvider().getString(when (this) {
        OVERHEAD    -> "nearest_storm_overhead_description"
        NEARBY      -> "nearest_storm_close_description"
        APPROACHING -> "nearest_storm_approaching_description"
        DISTANT     -> "nearest_storm_distant_description"
        NONE        -> "nearest_storm_none_description"
    })

    override val firstNegativeMax: Level? get() = APPROACHING

    /**
     * Relies on declaration order: strict mode flags APPROACHING, NEARBY and OVERHEAD, non-strict
     * only NEARBY and OVERHEAD.
     */
    override fun isNoteworthy(strict: Boolean): Boolean = if (strict) this >= APPROACHING else this >= NEARBY

    override val abbreviatedSummary: String get() {
        val localizationProvider = getLocalizationProvider()
        val key = when (this) {
            OVERHEAD    -> "overhead"
            NEARBY      -> "nearby"
            APPROACHING -> "approaching"
            DISTANT     -> "distant"
            else -> "none"
        }
        return localizationProvider.getString(key)
    }

    companion object {
        fun get(distance: DistancePoint): NearestStormProximity {
            val kilometers = DistancePoint.getValueInPreferredUnit(distance.dec, preferredUnit = Distance.km)

            // Exactly zero kilometres short-circuits to OVERHEAD, the same result the first
            // threshold below would give.
            if (kilometers == 0.0) return OVERHEAD

            // Thresholds are in kilometres
            return when {
                // Bounds are inclusive: 15 km gives NEARBY, 15.1 km APPROACHING, anything over 30
                // km DISTANT; NONE is never returned.
                kilometers <= 1 -> OVERHEAD
                kilometers <= 15 -> NEARBY
                kilometers <= 30 -> APPROACHING
                else -> DISTANT
            }
        }
    }
}
