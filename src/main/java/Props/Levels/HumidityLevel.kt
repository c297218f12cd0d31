/*
 * Grades a relative humidity percentage into nine ordered levels, with NONE reserved for exactly
 * zero, and maps each level to localized text. The companion get reads the value from pct when
 * present and otherwise from int, then picks a level by ascending exclusive upper bounds. The
 * chosen constant supplies the summary, shortened, abbreviated and addendum strings through
 * localizationProvider. isNoteworthy compares levels by declaration order.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.PercentagePoint
import kotlinx.serialization.Serializable
import varStrings.localizationProvider

@Serializable
enum class HumidityLevel: Level {
    NONE, VERY_DRY, DRY, SLIGHTLY_DRY, COMFORTABLE, SLIGHTLY_HUMID, HUMID, VERY_HUMID, SEVERELY_HUMID;
    companion object {
        fun get(percentage: PercentagePoint): HumidityLevel {
            // pct takes precedence; int is used only when pct is null.
            val h: Int = percentage.pct ?: percentage.int

            // Only an exact 0 maps to NONE; negative values fall through to VERY_DRY at the next
            // check.
            if (h == 0) return NONE
            if (h < 16) return VERY_DRY
            if (h < 31) return DRY
            if (h < 41) return SLIGHTLY_DRY
            // The bounds are exclusive, so 40 gives SLIGHTLY_DRY and 41 gives COMFORTABLE.
            if (h < 61) return COMFORTABLE
            if (h < 71) return SLIGHTLY_HUMID
            if (h < 86) return HUMID
            // Only values of 100 or more reach SEVERELY_HUMID; 99 is still VERY_HUMID.
            if (h < 100) return VERY_HUMID

            return SEVERELY_HUMID

        }
    }

    /**
     * As in the strict isNoteworthy test, DRY and HUMID are the first bands flagged on each side.
     */
    override val firstNegativeMax: Level
        get() = HUMID
    override val firstNegativeMin: Level
        get() = DRY

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when(this){
            NONE -> "none"
            VERY_DRY -> "very_little"
            DRY -> "little"
            SLIGHTLY_DRY -> "slightly_low"
            COMFORTABLE -> "comfortable"
            SLIGHTLY_HUMID -> "slightly_high"
            HUMID -> "high"
            VERY_HUMID -> "very_high"
            SEVERELY_HUMID -> "severe"
        })

    override fun addendum(endpoint: Endpoint?): String {
        return localizationProvider.getString(when(this){
            NONE -> "humidity_none_description"
            VERY_DRY -> "humidity_very_dry_description"
            DRY -> "humidity_dry_description"
            SLIGHTLY_DRY -> "humidity_slightly_dry_description"
            COMFORTABLE -> "humidity_comfortable_description"
            SLIGHTLY_HUMID -> "humidity_slightly_humid_description"
            HUMID -> "humidity_humid_description"
            VERY_HUMID -> "humidity_very_humid_description"
            SEVERELY_HUMID -> "humidity_saturated_description"
        })
    }
    override fun summary(endpoint: Endpoint?): String {
        return localizationProvider.getString(when(this){
            NONE -> "humidity_none"
            VERY_DRY -> "humidity_very_dry"
            DRY -> "humidity_dry"
            SLIGHTLY_DRY -> "humidity_slightly_dry"
            COMFORTABLE -> "humidity_comfortable"
            SLIGHTLY_HUMID -> "humidity_slightly_humid"
            HUMID -> "humidity_humid"
            VERY_HUMID -> "humidity_very_humid"
            SEVERELY_HUMID -> "humidity_saturated"
        })
    }

    override fun shortenedSummary(endpoint: Endpoint?): String {
        return localizationProvider.getString(when(this){
            NONE -> "shortened_humidity_none"
            VERY_DRY -> "shortened_humidity_very_dry"
            DRY -> "shortened_humidity_dry"
            SLIGHTLY_DRY -> "shortened_humidity_slightly_dry"
            COMFORTABLE -> "shortened_humidity_comfortable"
            SLIGHTLY_HUMID -> "shortened_humidity_slightly_humid"
            HUMID -> "shortened_humidity_humid"
            VERY_HUMID -> "shortened_humidity_very_humid"
            SEVERELY_HUMID -> "shortened_humidity_saturated"
        })
    }

    override val abbreviatedShortSummary: String
        get() = localizationProvider.getString(when(this){
            NONE -> "none"
            VERY_DRY -> "very"
            DRY -> "none"
            SLIGHTLY_DRY -> "slightly"
            COMFORTABLE -> "none"
            SLIGHTLY_HUMID -> "slightly"
            HUMID -> "none"
            VERY_HUMID -> "very"
            SEVERELY_HUMID -> "severely"
        })

    override fun isNoteworthy(strict: Boolean): Boolean {
        return if (strict) {
            // NONE is declared before DRY, so a zero reading is noteworthy in both modes;
            // non-strict mode also flags SLIGHTLY_DRY and SLIGHTLY_HUMID, leaving only COMFORTABLE
            // out.
            this <= DRY || this >= HUMID
        }
        else {
            this <= SLIGHTLY_DRY || this >= SLIGHTLY_HUMID
        }
    }
}
