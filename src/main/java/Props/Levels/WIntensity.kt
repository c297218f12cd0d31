/*
 * Classifies wind speed into nine ordered levels and supplies localized text for each. whatIs
 * converts a SpeedPoint to mph and walks range predicates built from each level's upper bound. The
 * companion lists group levels into breeze, wind and severe bands, which isRelativeMostIntense and
 * isSimilar consult. isNoteworthy and trajectoryBetween rely on declaration order, so the
 * constants must stay in ascending speed order.
 */
package Props.Levels

import Analytics.Pattern.Trajectory

import Props.Endpoint

import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Unit.Speed

import kotlinx.serialization.Serializable

import libs.Extensions.containsFollowing

import varStrings.localizationProvider

// Upper bound of each level, in mph
@Serializable
@Suppress("unused")
enum class WIntensity(val value: Int) : Level {
    /**
     * Declaration order is the ordinal order used by >= comparisons and trajectoryBetween, so a
     * new level must be inserted at its speed position with a bound above the previous one.
     */
    CALM(7), GENTLE_BREEZE(12), BREEZE(18), FRESH_BREEZE(24), LIGHT_WIND(31), WIND(38),
    /**
     * STORM's Int.MAX_VALUE leaves the top open; isStormy only tests speed above GALE's 54.
     */
    STRONG_WIND(46), GALE(54), STORM(Int.MAX_VALUE);

    /**
     * The when is exhaustive, as in addendum and summary, so adding a level requires a new string
     * key in all three.
     */
    override val abbreviatedSummary get() = when (this) {
        CALM -> localizationProvider.getString("calm")
        GENTLE_BREEZE -> localizationProvider.getString("gentle")
        BREEZE -> localizationProvider.getString("steady")
        FRESH_BREEZE -> localizationProvider.getString("fresh")
        LIGHT_WIND -> localizationProvider.getString("light")
        WIND -> localizationProvider.getString("moderate")
        STRONG_WIND -> localizationProvider.getString("strong")
        GALE -> localizationProvider.getString("high")
        STORM -> localizationProvider.getString("severe")
    }

    override val firstNegativeMax: Level get() = STRONG_WIND

    override fun addendum(endpoint: Endpoint?) = when (this) {
        CALM -> localizationProvider.getString("wintensity_calm_description")
        GENTLE_BREEZE -> localizationProvider.getString("wintensity_gentle_breeze_description")
        BREEZE -> localizationProvider.getString("wintensity_breeze_description")
        FRESH_BREEZE -> localizationProvider.getString("wintensity_fresh_breeze_description")
        LIGHT_WIND -> localizationProvider.getString("wintensity_light_wind_description")
        WIND -> localizationProvider.getString("wintensity_wind_description")
        STRONG_WIND -> localizationProvider.getString("wintensity_strong_wind_description")
        GALE -> localizationProvider.getString("wintensity_gale_description")
        STORM -> localizationProvider.getString("wintensity_storm_description")
    }

    override fun summary(endpoint: Endpoint?) = when (this) {
        CALM -> localizationProvider.getString("wind_none")
        GENTLE_BREEZE -> localizationProvider.getString("breeze_gentle")
        BREEZE -> localizationProvider.getString("breeze_steady")
        FRESH_BREEZE -> localizationProvider.getString("breeze_fresh")
        LIGHT_WIND -> localizationProvider.getString("wind_light")
        WIND -> localizationProvider.getString("wind_moderate")
        STRONG_WIND -> localizationProvider.getString("wind_strong")
        GALE -> localizationProvider.getString("wind_gale")
        STORM -> localizationProvider.getString("wind_severe")
    }

    /**
     * Strict mode counts WIND (above 31 mph) and stronger; otherwise every level except CALM
     * qualifies.
     */
    override fun isNoteworthy(strict: Boolean) =
            if (strict) this >= WIND else this >= GENTLE_BREEZE

    /**
     * True only for the top of a band: FRESH_BREEZE, STRONG_WIND or STORM. CALM is in no band and
     * yields false.
     */
    fun isRelativeMostIntense() = when {
        this in breeze -> this == breeze.last()
        this in wind -> this == wind.last()
        this in severe -> this == severe.last()
        else -> false
    }

    companion object {
        val breeze = listOf(GENTLE_BREEZE, BREEZE, FRESH_BREEZE)
        val wind = listOf(LIGHT_WIND, WIND, STRONG_WIND)
        val severe = listOf(GALE, STORM)

        /**
         * Maps the ordinal distance to a trend. For example, BREEZE (ordinal 2) to WIND (ordinal
         * 5) gives 3, a SURGE; -1 is a DROP and -2 or lower a SLIDE.
         */
        fun trajectoryBetween(from: WIntensity, to: WIntensity) = when (to.ordinal - from.ordinal) {
            0 -> Trajectory.FLAT
            in 1..1 -> Trajectory.BUMP
            in 2..Int.MAX_VALUE -> Trajectory.SURGE
            in -1 downTo -1 -> Trajectory.DROP
            in Int.MIN_VALUE..-2 -> Trajectory.SLIDE
            else -> Trajectory.FLAT
        }
        /**
         * Checks run in ascending order with an exclusive lower and an inclusive upper bound. So
         * 12.0 mph is GENTLE_BREEZE, and 20 mph fails the first two checks and lands in
         * FRESH_BREEZE. Speeds of 7 or less, negatives and NaN match nothing and fall to CALM.
         */
        fun whatIs(speed: SpeedPoint) = SpeedPoint.getValueInPreferredUnit(speed.dec, preferredUnit = Speed.mph).run {
            when {
                isGentleBreezy(this) -> GENTLE_BREEZE
                isBreezy(this) -> BREEZE
                isFreshBreezy(this) -> FRESH_BREEZE
                isLightWindy(this) -> LIGHT_WIND
                isWindy(this) -> WIND
                isStrongWindy(this) -> STRONG_WIND
                isGaley(this) -> GALE
                isStormy(this) -> STORM
                else -> CALM
            }
        }

        /**
         * Only the breeze and wind lists are passed to containsFollowing; the severe list is not
         * consulted.
         */
        fun isSimilar(first: WIntensity, second: WIntensity): Boolean {
            if (breeze.containsFollowing(first, second))
                return true
            if (wind.containsFollowing(first, second))
                return true
            return false
        }

        /**
         * Each predicate covers the range (previous bound, own bound], so adjacent predicates
         * never both match one speed. isFine is the same test that sends whatIs to CALM.
         */
        fun isFine(speed: Double) = speed <= CALM.value
        fun isGentleBreezy(speed: Double) = speed > CALM.value && speed <= GENTLE_BREEZE.value
        fun isBreezy(speed: Double) = speed > GENTLE_BREEZE.value && speed <= BREEZE.value
        fun isFreshBreezy(speed: Double) = speed > BREEZE.value && speed <= FRESH_BREEZE.value
        fun anyBreeze(speed: Double) = isGentleBreezy(speed) || isBreezy(speed) || isFreshBreezy(speed)
        fun isLightWindy(speed: Double) = speed > FRESH_BREEZE.value && speed <= LIGHT_WIND.value
        fun isWindy(speed: Double) = speed > LIGHT_WIND.value && speed <= WIND.value
        fun isStrongWindy(speed: Double) = speed > WIND.value && speed <= STRONG_WIND.value
        fun isGaley(speed: Double) = speed > STRONG_WIND.value && speed <= GALE.value
        fun isStormy(speed: Double) = speed > GALE.value
    }
}
