package Props.Levels

import Props.Endpoint
import kotlinx.serialization.Serializable

/**
 * A superinterface for all weather-related levels.
 *
 * Properties:
 * - `abbreviatedShortSummary` : [String] - A shorter representation of the level's
 *   abbreviated name; defaults to `abbreviatedSummary`.
 * - `abbreviatedSummary` : [String] - A concise, abbreviated terminology used in
 *   legends and other compact displays.
 * - `firstNegativeMax` : [Level]? - The first negative level that applies to maximum values.
 * - `firstNegativeMin` : [Level]? - The first negative level that applies to minimum values.
 * - `priority` : [Int] - The level's ordinal within its enum.
 * - `isZeroOrUnknown` : [Boolean] - Whether the level is zero or unknown; `false` by default.
 *
 * Functions:
 * - `addendum([Endpoint]?)` - A string to append to the summary.
 * - `isMaxNegativeNoteworthy([Endpoint])` - Whether the level is at or above the endpoint's
 *   negative threshold for maximum values.  For [Endpoint.PRECIP_ACCUMULATION] this defers
 *   to `isNoteworthy(true)`.
 * - `isMinNegativeNoteworthy([Endpoint])` - Whether the level is at or below the endpoint's
 *   negative threshold for minimum values (temperature, humidity, pressure, and dew point only).
 * - `isNegativeNoteworthy([Endpoint])` - Whether either of the two checks above is true.
 * - `isNoteworthy([Boolean])` - Whether the level is noteworthy.  By default, this returns false.
 * - `isPositiveNoteworthy([Endpoint])` - Whether the level is one of the endpoint's
 *   favourable levels.
 * - `shortenedSummary([Endpoint]?)` - A shorter representation of the level's name or value.
 * - `summary([Endpoint]?)` - The level's name or value.
 *
 * Companion object:
 * - `percentage(level, totalLevels)` - Calculates the percentage of the level's position
 *   among `totalLevels` levels.
 *
 * @see Cloudiness
 * @see DewPointLevel
 * @see GIntensity
 * @see PIntensity
 * @see WIntensity
 */
@Serializable
sealed interface Level {
    val abbreviatedSummary: String
    val abbreviatedShortSummary: String get() = abbreviatedSummary
    val firstNegativeMax: Level? get() = null
    val firstNegativeMin: Level? get() = null
    /**
     * Every implementer must be an enum. Any other implementer makes this cast throw
     * ClassCastException, so the threshold checks below would fail for it.
     */
    val priority: Int get() = (this as Enum<*>).ordinal
    val isZeroOrUnknown: Boolean get() = false

    /**
     * Returns a string that should follow the level's summary, noting any cautions with regards to
     * the amount.
     */
    fun addendum(endpoint: Endpoint? = null): String

    /**
     * Evaluates whether the level's maximum value is noteworthy and by extension negative.
     * For [Endpoint.PRECIP_ACCUMULATION] this returns `isNoteworthy(true)`; otherwise it uses
     * the provided [Endpoint] to pick a threshold level and returns true if this level is at
     * or above it (e.g. a wind speed of [WIntensity.STRONG_WIND] or stronger is noteworthy).
     */
    fun isMaxNegativeNoteworthy(endpoint: Endpoint): Boolean {
        // Accumulation uses the strict noteworthy check instead of a threshold. The default
        // isNoteworthy returns false, so this is false unless the level overrides it.
        if (endpoint == Endpoint.PRECIP_ACCUMULATION) {
            return isNoteworthy(true)
        } else {
            // This when has no else branch, so adding an Endpoint value will not compile until it
            // gets a threshold here. The result type is Level? because one branch gives null.
            val minLevel = when (endpoint) {
                Endpoint.DEW_POINT -> DewPointLevel.HUMID
                Endpoint.HUMIDITY -> HumidityLevel.HUMID
                Endpoint.PRESSURE -> PressureLevel.SLIGHTLY_HIGH
                Endpoint.TEMPERATURE, Endpoint.APPARENT_TEMPERATURE -> TemperatureLevel.VERY_HOT
                Endpoint.AIR_QUALITY, Endpoint.OZONE -> AirQualityLevel.UNHEALTHY_FOR_SENSITIVE_GROUPS
                Endpoint.CLOUD_COVER -> Cloudiness.MOSTLY
                Endpoint.NEAREST_STORM -> NearestStormProximity.NEARBY
                // This null is needed only to keep the when exhaustive. The earlier return means
                // the branch is never taken.
                Endpoint.PRECIP_ACCUMULATION -> null          // wouldn't get to this branch.
                Endpoint.PRECIP_INTENSITY -> PIntensity.HEAVY
                Endpoint.PRECIP_PROBABILITY, Endpoint.THUNDER_PROBABILITY -> {
                    ProbabilityLevel.PROBABLE
                }
                Endpoint.UV_INDEX -> UvIndexLevel.MODERATE
                Endpoint.VISIBILITY -> VisibilityLevel.POOR
                Endpoint.WIND_GUST -> GIntensity.STRONG
                Endpoint.WIND_SPEED -> WIntensity.STRONG_WIND
            }
            // The comparison uses only ordinals, so each threshold enum must declare its levels
            // from mildest to most severe. A level from a different enum is still compared by
            // ordinal alone. For example, ordinal 3 counts as at or above any threshold with
            // ordinal 3.
            return minLevel != null && priority >= minLevel.priority
        }
    }

    /**
     * Evaluates whether the level's minimum value is noteworthy and by extension negative.
     * By default, this returns true for temperature, humidity, pressure, and dew point levels
     * at or below their low thresholds, and false for every other endpoint.
     */
    fun isMinNegativeNoteworthy(endpoint: Endpoint): Boolean {
        val maxLevel = when (endpoint) {
            Endpoint.DEW_POINT -> DewPointLevel.SLIGHTLY_DRY
            Endpoint.HUMIDITY -> HumidityLevel.SLIGHTLY_DRY
            Endpoint.PRESSURE -> PressureLevel.SLIGHTLY_LOW
            Endpoint.TEMPERATURE, Endpoint.APPARENT_TEMPERATURE -> TemperatureLevel.VERY_COLD
            else -> null
        }
        // The test is at or below the threshold by ordinal, so every level declared before the
        // threshold also counts. As above, ordinals from unrelated enums are compared without a
        // type check.
        return maxLevel != null && priority <= maxLevel.priority
    }

    /**
     * Evaluates whether the level is noteworthy and by extension negative.  By default, this
     * returns true if the maximum or minimum levels are true according to their respective checks.
     */
    fun isNegativeNoteworthy(endpoint: Endpoint): Boolean =
        isMaxNegativeNoteworthy(endpoint) || isMinNegativeNoteworthy(endpoint)

    /**
     * Evaluates whether a value is noteworthy.  This is a generic check that returns false by
     * default.
     */
    @Suppress("unused")
    fun isNoteworthy(strict: Boolean = true): Boolean = false

    /**
     * Evaluates whether a value is positive and by extension noteworthy.  By default, this
     * returns true for the favourable levels of each endpoint, and false for precipitation
     * accumulation and intensity.
     */
    fun isPositiveNoteworthy(endpoint: Endpoint): Boolean {
        // Each branch is an equality test against specific constants. A level from another enum,
        // or any unlisted constant, yields false. This when is also exhaustive, so a new Endpoint
        // must be handled here.
        return when (endpoint) {
            Endpoint.DEW_POINT -> this == DewPointLevel.COMFORTABLE
            Endpoint.HUMIDITY -> this == HumidityLevel.COMFORTABLE
            Endpoint.PRESSURE -> this == PressureLevel.NORMAL
            Endpoint.TEMPERATURE, Endpoint.APPARENT_TEMPERATURE -> {
                this == TemperatureLevel.COOL || this == TemperatureLevel.MILD || this == TemperatureLevel.WARM
            }
            Endpoint.AIR_QUALITY, Endpoint.OZONE -> this == AirQualityLevel.GOOD
            Endpoint.CLOUD_COVER -> this == Cloudiness.MINIMAL || this == Cloudiness.NONE
            Endpoint.NEAREST_STORM -> this == NearestStormProximity.NONE
            Endpoint.PRECIP_ACCUMULATION -> false
            Endpoint.PRECIP_INTENSITY -> false
            Endpoint.PRECIP_PROBABILITY, Endpoint.THUNDER_PROBABILITY -> {
                this == ProbabilityLevel.NONE || this == ProbabilityLevel.VERY_LOW || this == ProbabilityLevel.LOW
            }
            Endpoint.UV_INDEX -> this == UvIndexLevel.LOW
            Endpoint.VISIBILITY -> this == VisibilityLevel.VERY_GOOD || this == VisibilityLevel.EXCELLENT
            Endpoint.WIND_GUST -> this == GIntensity.NONE
            Endpoint.WIND_SPEED -> this == WIntensity.FRESH_BREEZE || this == WIntensity.BREEZE || this == WIntensity.GENTLE_BREEZE
        }
    }
    
    /**
     * Returns a shorter summary; defaults to the full summary.
     */
    fun shortenedSummary(endpoint: Endpoint? = null): String = summary(endpoint)
    
    /**
     * Returns a string representing the level's name or overall value using the provided
     * [Endpoint].
     */
    @Suppress("KDocUnresolvedReference")
    fun summary(endpoint: Endpoint? = null): String

    companion object {
        fun percentage(level: Level, totalLevels: Int): Int {
            // Non-enum levels get 0. Enum levels use their 1-based position, truncated by integer
            // division. For example, ordinal 2 of 5 gives 100 * 3 / 5 = 60, and ordinal 0 of 3
            // gives 33.
            return when (level) {
                is Enum<*> -> if (totalLevels <= 0)
                    100
                else
                    100 * (level.ordinal + 1) / totalLevels
                else -> 0
            }
        }
    }
}
