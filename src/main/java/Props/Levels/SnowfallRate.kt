/*
 * Classifies a snow volume into seven ascending rate levels and maps each level to localized text
 * keys. A VolumePoint enters through get, which converts its value to millimetres and passes it,
 * with the point's interval, to fromMillimetres. There it is compared against per-interval
 * thresholds supplied by VolumePoint. The resulting constant then provides summary, abbreviated
 * and addendum strings through localizationProvider, while isNoteworthy compares constants by
 * their declaration order.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings
import kotlinx.serialization.Serializable
import libs.Enums.Duration
import varStrings.BLANK
import varStrings.localizationProvider

@Serializable
enum class SnowfallRate: Level {

    NONE,
    TRACE,
    LIGHT,
    MODERATE,
    HEAVY,
    VERY_HEAVY,
    EXTREME;

    companion object {

        /**
         * Checks run top to bottom, so each level covers amounts from its own threshold up to just
         * below the next one, and zero or negative amounts yield NONE. The ladder only gives
         * contiguous bands if the thresholds for the given interval grow from LIGHT to EXTREME.
         */
        private fun fromMillimetres(amount: Double, interval: Duration): SnowfallRate = when {
            // Use metric thresholds
            amount <= 0.0 -> NONE
            amount < VolumePoint.snowThresholdMm(LIGHT, interval) -> TRACE
            amount < VolumePoint.snowThresholdMm(MODERATE, interval) -> LIGHT
            amount < VolumePoint.snowThresholdMm(HEAVY, interval) -> MODERATE
            amount < VolumePoint.snowThresholdMm(VERY_HEAVY, interval) -> HEAVY
            amount < VolumePoint.snowThresholdMm(EXTREME, interval) -> VERY_HEAVY
            else -> EXTREME
        }

        /**
         * The point's own unit is used when it is a VolumeUnit; otherwise the user's
         * settings.unitVolume is taken as the source unit before the value is converted to
         * millimetres.
         */
        fun get(volume: VolumePoint) = with(volume) {
            fromMillimetres(
                amount = VolumePoint.getValueInPreferredUnit(dec, (unit as? Unit.VolumeUnit)?.value ?: settings.unitVolume.value, Volume.mm),
                interval = type.interval
            )
        }
    }

    override val isZeroOrUnknown: Boolean
        get() = this == NONE

    // Maximum values for a rate of snow that is considered first negative.
    override val firstNegativeMax: Level
        get() = HEAVY

    override fun addendum(endpoint: Endpoint?) = localizationProvider.getString(when (this) {
        NONE -> String.BLANK
        TRACE -> "paccumulation_snow_trace_description"
        LIGHT -> "paccumulation_snow_light_description"
        MODERATE -> "paccumulation_snow_moderate_description"
        HEAVY -> "paccumulation_snow_heavy_description"
        VERY_HEAVY -> "paccumulation_snow_very_heavy_description"
        EXTREME -> "paccumulation_snow_extreme_description"
    })

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when (this) {
            NONE -> "none"
            TRACE -> "trace"
            LIGHT -> "light"
            MODERATE -> "moderate"
            HEAVY -> "heavy"
            VERY_HEAVY -> "very_heavy"
            EXTREME -> "extreme"
        })

    override fun summary(endpoint: Endpoint?) = localizationProvider.getString(when (this) {
        NONE -> "paccumulation_snow_none"
        TRACE -> "paccumulation_snow_trace"
        LIGHT -> "paccumulation_snow_light"
        MODERATE -> "paccumulation_snow_moderate"
        HEAVY -> "paccumulation_snow_heavy"
        VERY_HEAVY -> "paccumulation_snow_very_heavy"
        EXTREME -> "paccumulation_snow_extreme"
    })

    /** In strict mode only heavy snow or above is noteworthy; otherwise any snow is. */
    override fun isNoteworthy(strict: Boolean): Boolean = when {
        // Relies on declaration order, so moving a constant changes which levels count as HEAVY or
        // above.
        strict -> this >= HEAVY
        else -> this != NONE
    }
}
