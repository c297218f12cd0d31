/*
 * Classifies precipitation into seven intensity levels, heaviest first. Each level carries a rate
 * threshold (amount) and a separate daily threshold (dailyAmount), and maps to localized text,
 * fixed numeric values and coarser groupings. The companion's value function turns a volume
 * reading into a level. It walks the thresholds from the heaviest entry down and uses the daily
 * thresholds when the reading's type reports a day. trajectory labels the change between two
 * levels from their amount difference, scale grades that label, and SimplePIntensity is the
 * three-way grouping returned by level, maxLevel and minLevel.
 */
package Props.Levels

import Analytics.Pattern.Trajectory
import Props.Endpoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumePoint.Companion.getValueInPreferredUnit
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings
import libs.Enums.Scale
import libs.Extensions.lowercase
import varStrings.BLANK
import varStrings.localizationProvider
import kotlin.math.roundToInt
import kotlinx.serialization.Serializable

/**
 * Entries are declared from heaviest to lightest with UNDEFINED last, and trajectory's enum
 * comparisons depend on that order; amount is the threshold value compares non-day readings
 * against.
 */
@Serializable
enum class PIntensity(val amount: Double) : Level {

    DOWNPOUR(7.6),
    HEAVY(7.0),
    MODERATE(5.0),
    LIGHT(4.0),
    DRIZZLE(3.1),
    SHOWERS(2.25),
    UNDEFINED(0.0);

    /**
     * Used instead of amount when value classifies a day reading: a day total of 12 gives
     * MODERATE, since 12 is at least 10 but below 25.
     */
    val dailyAmount: Double
        get() = when(this) {
            DOWNPOUR -> 50.0
            HEAVY -> 25.0
            MODERATE -> 10.0
            LIGHT -> 5.0
            DRIZZLE -> 2.0
            SHOWERS -> 0.5
            UNDEFINED -> 0.0
        }

    /**
     * Share of the DOWNPOUR amount, rounded to the nearest integer: MODERATE gives 5.0 / 7.6 * 100
     * = 65.79, which rounds to 66.
     */
    val percentage: Int
        get() = if (DOWNPOUR.amount == 0.0)
            0
        else
            (amount / DOWNPOUR.amount * 100).roundToInt()

    override val abbreviatedSummary: String
        get() = when (this) {
            DOWNPOUR -> localizationProvider.getString("downpour")
            HEAVY -> localizationProvider.getString("heavy")
            MODERATE -> localizationProvider.getString("moderate")
            LIGHT -> localizationProvider.getString("light")
            DRIZZLE -> localizationProvider.getString("drizzle")
            SHOWERS -> localizationProvider.getString("showers")
            UNDEFINED -> localizationProvider.getString("none")
        }

    override val firstNegativeMax: Level
        get() = HEAVY

    /**
     * UNDEFINED lands in LOW together with the light entries, so a caller that must tell no
     * precipitation apart from light rain has to check defined as well.
     */
    val level: SimplePIntensity
        get() = when (this) {
            DOWNPOUR, HEAVY -> SimplePIntensity.HIGH
            MODERATE -> SimplePIntensity.AVERAGE
            LIGHT, DRIZZLE, SHOWERS -> SimplePIntensity.LOW
            UNDEFINED -> SimplePIntensity.LOW
        }

    /**
     * Collapses the seven entries onto HEAVY, MODERATE and LIGHT; UNDEFINED becomes LIGHT here,
     * whereas strSimpleKey gives it a blank key.
     */
    val simplified: PIntensity
        get() = when (this) {
            DOWNPOUR, HEAVY -> HEAVY
            MODERATE -> MODERATE
            LIGHT, DRIZZLE, SHOWERS,
            UNDEFINED -> LIGHT
        }

    /**
     * UNDEFINED gets the blank key, and every other entry goes through the lowercase extension.
     */
    val strKey: String
        get() = when (this) {
            UNDEFINED -> String.BLANK
            else -> lowercase()
        }

    /**
     * The keys use "heavy", "average" and "light", unlike SimplePIntensity.strKey, which uses
     * "high" and "low".
     */
    val strSimpleKey: String
        get() = when (this) {
            DOWNPOUR, HEAVY -> "heavy"
            MODERATE -> "average"
            LIGHT, DRIZZLE, SHOWERS -> "light"
            UNDEFINED -> String.BLANK
        }

    /**
     * Fixed values that are not proportional to amount, rising from 0 for UNDEFINED to 100 for
     * DOWNPOUR.
     */
    val yValue: Double
        get() = when (this) {
            DOWNPOUR -> 100.0
            HEAVY -> 80.0
            MODERATE -> 66.0
            LIGHT -> 33.0
            DRIZZLE -> 20.0
            SHOWERS -> 10.0
            UNDEFINED -> 0.0
        }

    override fun addendum(endpoint: Endpoint?): String {
        return when (this) {
            DOWNPOUR -> localizationProvider.getString("pintensity_downpour_description")
            HEAVY -> localizationProvider.getString("pintensity_heavy_rain_description")
            MODERATE -> localizationProvider.getString("pintensity_moderate_rain_description")
            LIGHT -> localizationProvider.getString("pintensity_light_rain_description")
            DRIZZLE -> localizationProvider.getString("pintensity_drizzle_description")
            SHOWERS -> localizationProvider.getString("pintensity_showers_description")
            UNDEFINED -> localizationProvider.getString(String.BLANK)
        }
    }

    override fun summary(endpoint: Endpoint?): String {
        return when (this) {
            DOWNPOUR -> localizationProvider.getString("pintensity_downpour")
            HEAVY -> localizationProvider.getString("pintensity_heavy_rain")
            MODERATE -> localizationProvider.getString("pintensity_moderate_rain")
            LIGHT -> localizationProvider.getString("pintensity_light_rain")
            DRIZZLE -> localizationProvider.getString("pintensity_drizzle")
            SHOWERS -> localizationProvider.getString("pintensity_showers")
            UNDEFINED -> localizationProvider.getString("none")
        }
    }

    /**
     * diff is zero only when both sides are the same entry, because all amounts differ. Within
     * each direction the larger change is tested first. For example, DOWNPOUR to HEAVY gives -0.6
     * and yields DROP, and SHOWERS to MODERATE gives 2.75 but the target is not HEAVY or heavier,
     * so it yields UPWARDS.
     */
    fun trajectory(finalIntensity: PIntensity): Trajectory {
        val diff = finalIntensity.amount - amount
        return if (diff < 0) {
            // Enum comparison uses declaration order, not amount, so heavier entries compare
            // smaller: ">= LIGHT" holds for LIGHT, DRIZZLE, SHOWERS and UNDEFINED. Example: HEAVY to
            // LIGHT gives diff -3.0 and yields SLIDE, while MODERATE to LIGHT gives exactly -1.0
            // and yields DROP.
            if (diff <= -2 && finalIntensity >= LIGHT) Trajectory.SLIDE else if (diff < -1) Trajectory.DOWNWARDS
            else Trajectory.DROP
        } else if (diff > 0) {
            // "<= HEAVY" holds for HEAVY and DOWNPOUR only. Example:
            // LIGHT to HEAVY gives diff 3.0 and yields SURGE.
            if (diff >= 2 && finalIntensity <= HEAVY) Trajectory.SURGE else if (diff > 1) Trajectory.UPWARDS
            else Trajectory.BUMP
        }
        else Trajectory.FLAT
    }

    val ambigious: Boolean
        get() = !unambigious

    val defined: Boolean
        get() = this != UNDEFINED

    /**
     * An exact amount match, so this is true for MODERATE only.
     */
    fun isAverageIntensity() = amount == MODERATE.amount

    /**
     * True for HEAVY and DOWNPOUR.
     */
    fun isHighIntensity() = amount >= HEAVY.amount

    /**
     * True for LIGHT, DRIZZLE, SHOWERS and UNDEFINED.
     */
    fun isLowIntensity() = amount < MODERATE.amount

    /**
     * Strict mode accepts only HEAVY and DOWNPOUR, while lenient mode accepts any defined entry.
     */
    override fun isNoteworthy(strict: Boolean): Boolean {
        return if (strict) isHighIntensity()
        else this != UNDEFINED
    }

    override val isZeroOrUnknown: Boolean get() = this == UNDEFINED

    /**
     * Membership in the companion list, so HEAVY, MODERATE, LIGHT and UNDEFINED are the ambigious
     * ones.
     */
    val unambigious: Boolean
        get() = this in Companion.unambigious

    companion object {

        /**
         * Both arrays run from lightest to heaviest, which is the reverse of declaration order.
         */
        val allLight = arrayOf(SHOWERS, DRIZZLE, LIGHT)
        val allHeavy = arrayOf(HEAVY, DOWNPOUR)

        /**
         * A new list is built on every access.
         */
        val unambigious: List<PIntensity>
            get() = listOf(DOWNPOUR, DRIZZLE, SHOWERS)

        /**
         * Compares amounts, not declaration order; on a tie the second argument's level is
         * returned. For example, maxLevel(LIGHT, HEAVY) gives HIGH.
         */
        fun maxLevel(between: PIntensity, and: PIntensity): SimplePIntensity =
            if (between.amount > and.amount) between.level else and.level

        fun minLevel(between: PIntensity, and: PIntensity): SimplePIntensity =
            if (between.amount < and.amount) between.level else and.level

        /**
         * Surges and slides count as MAJOR and bumps and drops as MINOR, and any other trajectory,
         * such as UPWARDS, DOWNWARDS or FLAT, counts as BASE.
         */
        fun scale(of: Trajectory): Scale =
            if (of.isSurge || of.isSlide) Scale.MAJOR
            else if (of.isBump || of.isDrop) Scale.MINOR
            else Scale.BASE

        /**
         * A null reading, or one with no type, is treated as non-day, and a null reading returns
         * UNDEFINED. The reading's unit is used when it is a VolumeUnit, and the settings' volume
         * unit is used otherwise.
         */
        fun value(value: VolumePoint? = null): PIntensity {
            val day = value?.type?.isDay ?: false
            value?.apply {
                val currentValue = getValueInPreferredUnit(dec, (unit as? Unit.VolumeUnit)?.value ?: settings.unitVolume.value, Volume.mm)
                if (day) {
                    return if (currentValue >= DOWNPOUR.dailyAmount) DOWNPOUR
                    else if (currentValue >= HEAVY.dailyAmount) HEAVY
                    else if (currentValue >= MODERATE.dailyAmount) MODERATE
                    else if (currentValue >= LIGHT.dailyAmount) LIGHT
                    else if (currentValue >= DRIZZLE.dailyAmount) DRIZZLE
                    else if (currentValue > 0) SHOWERS
                    else UNDEFINED
                }
                else {
                    // Non-day example: 5.5 gives MODERATE, 0.2 gives SHOWERS, and zero or negative
                    // gives UNDEFINED.
                    return if (currentValue >= DOWNPOUR.amount) DOWNPOUR
                    else if (currentValue >= HEAVY.amount) HEAVY
                    else if (currentValue >= MODERATE.amount) MODERATE
                    else if (currentValue >= LIGHT.amount) LIGHT
                    else if (currentValue >= DRIZZLE.amount) DRIZZLE
                    else if (currentValue > 0) SHOWERS
                    else UNDEFINED
                }
            }
            return UNDEFINED
        }

        /**
         * These take a value that is already in the preferred unit and compare it with the
         * threshold converted from millimetres. The checks are inclusive, except that isShowers
         * needs a value strictly above zero. The checks also overlap, so a value that passes
         * isDownpour passes every lower check too.
         */
        fun isDownpour(intensity: Double): Boolean
                = intensity >= getValueInPreferredUnit(DOWNPOUR.amount, Volume.mm)
        fun isHeavy(intensity: Double): Boolean
                = intensity >= getValueInPreferredUnit(HEAVY.amount, Volume.mm)
        fun isModerate(intensity: Double): Boolean
                = intensity >= getValueInPreferredUnit(MODERATE.amount, Volume.mm)
        fun isLight(intensity: Double): Boolean
                = intensity >= getValueInPreferredUnit(LIGHT.amount, Volume.mm)
        fun isDrizzle(intensity: Double): Boolean
                = intensity >= getValueInPreferredUnit(DRIZZLE.amount, Volume.mm)
        fun isShowers(intensity: Double): Boolean
                = intensity > getValueInPreferredUnit(0.0, Volume.mm)
    }

    /**
     * The three-way grouping produced by level; UNDEFINED maps to LOW.
     */
    @Serializable
    enum class SimplePIntensity {

        HIGH,
        AVERAGE,
        LOW;

        val strKey: String
            get() = when (this) {
                HIGH -> "high"
                AVERAGE -> "average"
                LOW -> "low"
            }

        fun isHigh() = this == HIGH

        fun isAverage() = this == AVERAGE

        fun isLow() = this == LOW
    }
}
