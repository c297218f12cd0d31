/*
 * Grades a dew point into eight ordered bands and maps each band to localized text. The companion
 * get converts the dew point to Celsius, cuts it to a whole degree and picks a band by checking
 * thresholds from the top down. The chosen constant then supplies the summary, addendum and
 * short-label strings through localizationProvider lookups. Declaration order sets the
 * dry-to-humid scale that isNoteworthy compares against, so reordering the constants changes which
 * bands are flagged.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Unit.Temperature
import kotlinx.serialization.Serializable
import varStrings.localizationProvider

@Serializable
enum class DewPointLevel: Level {
    VERY_DRY, DRY, SLIGHTLY_DRY, COMFORTABLE, SLIGHTLY_HUMID, HUMID, VERY_HUMID, SEVERELY_HUMID;

    /**
     * These two bounds are the same bands where the strict isNoteworthy test starts flagging: DRY
     * and below, or HUMID and above.
     */
    override val firstNegativeMax: Level
        get() = HUMID
    override val firstNegativeMin: Level
        get() = DRY

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when(this){
            VERY_DRY -> "very_dry"
            SLIGHTLY_DRY -> "slightly_dry"
            DRY -> "dry"
            COMFORTABLE -> "comfortable"
            SLIGHTLY_HUMID -> "slightly_humid"
            HUMID -> "humid"
            VERY_HUMID -> "very_humid"
            SEVERELY_HUMID -> "humid_severe"
        })

    companion object {
        fun get(dewPoint: TemperaturePoint): DewPointLevel {
            // toInt truncates toward zero, so -0.5 °C becomes 0 and lands in DRY rather than
            // VERY_DRY, and 23.9 °C becomes 23 and lands in VERY_HUMID.
            val c = TemperaturePoint.getValueInPreferredUnit(dewPoint.dec, preferredUnit = Temperature.celcius).toInt()

            // Checks run from the highest threshold down, so the first match wins; for example, 17
            // °C fails 24 and 19, passes 16 and gives HUMID.
            if (c >= 24) return SEVERELY_HUMID
            if (c >= 19) return VERY_HUMID
            if (c >= 16) return HUMID
            if (c >= 13) return SLIGHTLY_HUMID
            if (c >= 10) return COMFORTABLE
            if (c >= 5) return SLIGHTLY_DRY
            if (c >= 0) return DRY
            return VERY_DRY

        }
    }

    /**
     * Reuses the abbreviated label, so both return the same localized string.
     */
    override fun shortenedSummary(endpoint: Endpoint?): String {
        return abbreviatedSummary
    }

    override val abbreviatedShortSummary: String
        get() = localizationProvider.getString(when(this){
            VERY_DRY -> "very"
            SLIGHTLY_DRY -> "slightly"
            DRY -> "none"
            COMFORTABLE -> "none"
            SLIGHTLY_HUMID -> "slightly"
            HUMID -> "none"
            VERY_HUMID -> "very"
            SEVERELY_HUMID -> "fully"
        })

    override fun addendum(endpoint: Endpoint?): String {
        return localizationProvider.getString(when(this){
            VERY_DRY -> "dew_point_very_dry_description"
            SLIGHTLY_DRY -> "dew_point_slightly_dry_description"
            DRY -> "dew_point_dry_description"
            COMFORTABLE -> "dew_point_comfortable_description"
            SLIGHTLY_HUMID -> "dew_point_slightly_humid_description"
            HUMID -> "dew_point_humid_description"
            VERY_HUMID -> "dew_point_very_humid_description"
            SEVERELY_HUMID -> "dew_point_saturated_description"
        })
    }

    override fun summary(endpoint: Endpoint?): String{
        return localizationProvider.getString(when(this){
            VERY_DRY -> "dew_point_very_dry"
            SLIGHTLY_DRY -> "dew_point_slightly_dry"
            DRY -> "dew_point_dry"
            COMFORTABLE -> "dew_point_comfortable"
            SLIGHTLY_HUMID -> "dew_point_slightly_humid"
            HUMID -> "dew_point_humid"
            VERY_HUMID -> "dew_point_very_humid"
            SEVERELY_HUMID -> "dew_point_saturated"
        })
    }
    
    override fun isNoteworthy(strict: Boolean): Boolean {
        return if (strict) {
            // Strict mode flags VERY_DRY, DRY, HUMID, VERY_HUMID and SEVERELY_HUMID; non-strict
            // mode also adds SLIGHTLY_DRY and SLIGHTLY_HUMID, leaving only COMFORTABLE unflagged.
            this <= DRY || this >= HUMID
        }
        else {
            this <= SLIGHTLY_DRY || this >= SLIGHTLY_HUMID
        }
    }
}
