/*
 * Classifies a pressure reading into one of seven ordered grades and renders each grade as
 * localized text through the localization provider. The companion get converts the reading to
 * millibars and picks a grade from fixed bands. The Level overrides then turn that grade into a
 * short label, a summary or a description. Comparisons between grades follow declaration order.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Unit.Pressure
import kotlinx.serialization.Serializable
import varStrings.getLocalizationProvider

@Serializable
enum class PressureLevel : Level {
    /**
     * Declaration order is what the >= checks in isNoteworthy compare, so a new grade must be
     * placed between its neighbours, not appended.
     */
    VERY_LOW, LOW, SLIGHTLY_LOW, NORMAL, SLIGHTLY_HIGH, HIGH, VERY_HIGH;

    /**
     * Returns SLIGHTLY_LOW for every grade; with firstNegativeMax at SLIGHTLY_HIGH, NORMAL is the
     * only grade strictly between the two.
     */
    override val firstNegativeMin: Level
        get() = SLIGHTLY_LOW

    override val abbreviatedSummary: String
        get() {
            // Uses plain grade keys such as "low", while summary and addendum use
            // pressure_-prefixed keys.
            return getLocalizationProvider().getString(
                when (this) {
                    VERY_LOW -> "very_low"
                    LOW -> "low"
                    SLIGHTLY_LOW -> "slightly_low"
                    NORMAL -> "normal"
                    SLIGHTLY_HIGH -> "slightly_high"
                    HIGH -> "high"
                    else -> "very_high"
                }
            )
        }

    override fun summary(endpoint: Endpoint?): String {
        return getLocalizationProvider().getString(
            when (this) {
                VERY_LOW -> "pressure_very_low"
                LOW -> "pressure_low"
                SLIGHTLY_LOW -> "pressure_slightly_low"
                NORMAL -> "pressure_normal"
                SLIGHTLY_HIGH -> "pressure_slightly_high"
                HIGH -> "pressure_high"
                VERY_HIGH -> "pressure_very_high"
            }
        )
    }

    override fun addendum(endpoint: Endpoint?): String {
        return getLocalizationProvider().getString(
            when (this) {
                VERY_LOW -> "pressure_very_low_description"
                LOW -> "pressure_low_description"
                SLIGHTLY_LOW -> "pressure_slightly_low_description"
                NORMAL -> "pressure_normal_description"
                SLIGHTLY_HIGH -> "pressure_slightly_high_description"
                HIGH -> "pressure_high_description"
                VERY_HIGH -> "pressure_very_high_description"
            }
        )
    }

    /**
     * Only high pressure counts: strict accepts HIGH and VERY_HIGH, and lenient also accepts
     * SLIGHTLY_HIGH, so every low grade returns false in both modes.
     */
    override fun isNoteworthy(strict: Boolean): Boolean {
        return if (strict)
            this >= HIGH
        else
            this >= SLIGHTLY_HIGH
    }

    override val firstNegativeMax: Level
        get() = SLIGHTLY_HIGH

    companion object {
        fun get(pressure: PressurePoint): PressureLevel {
            // Thresholds are in millibars
            val millibars = PressurePoint.getValueInPreferredUnit(pressure.dec, preferredUnit = Pressure.mb)
            // Bands are tried in ascending order with exclusive upper bounds: 1009.9 mb gives
            // SLIGHTLY_LOW, 1010.0 gives NORMAL, and 1040.0 or more gives VERY_HIGH.
            return when {
                millibars < 980.0 -> {
                    VERY_LOW
                }
                millibars < 1000.0 -> {
                    LOW
                }
                millibars < 1010.0 -> {
                    SLIGHTLY_LOW
                }
                millibars < 1020.0 -> {
                    NORMAL
                }
                millibars < 1030.0 -> {
                    SLIGHTLY_HIGH
                }
                millibars < 1040.0 -> {
                    HIGH
                }
                else -> {
                    VERY_HIGH
                }
            }
        }
    }
}
