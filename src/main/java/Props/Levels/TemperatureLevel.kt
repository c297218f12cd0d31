/*
 * Classifies a temperature into twelve ascending bands and maps each band to localized text. get
 * converts the point to Celsius and truncates it to an Int before walking the thresholds, so the
 * band edges apply to whole degrees. summary builds its key from the band name plus an extra part
 * for apparent temperature, while shortenedSummary reuses abbreviatedSummary. isNoteworthy and the
 * firstNegative bounds compare constants by declaration order, so the constants must stay sorted
 * from cold to hot.
 */
package Props.Levels

import Props.Endpoint
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Unit.Temperature
import kotlinx.serialization.Serializable
import varStrings.addIf
import varStrings.localizationProvider

@Serializable
enum class TemperatureLevel: Level {

    // Below -30
    EXTREMELY_COLD,
    // -20
    SEVERELY_COLD,
    // -10
    VERY_COLD,
    // 0
    COLD,
    // 5
    VERY_COOL,
    // 10
    COOL,
    // 17
    MILD,
    // 23
    WARM,
    // 28
    HOT,
    // 35
    VERY_HOT,
    // 40
    EXTREMELY_HOT,
    // 40 and above
    SEVERELY_HOT;

    companion object {
        /**
         * toInt truncates toward zero, so 39.9 becomes 39 and yields EXTREMELY_HOT, and -30.8
         * becomes -30, which is not below -30 and so yields SEVERELY_COLD. Likewise -0.5 becomes 0
         * and lands in VERY_COOL rather than COLD.
         */
        fun get(temperature: TemperaturePoint): TemperatureLevel = with(
            TemperaturePoint.getValueInPreferredUnit(temperature.dec, preferredUnit = Temperature.celcius).toInt()
        ) {
            when {
                this < -30 -> EXTREMELY_COLD
                this < -20 -> SEVERELY_COLD
                this < -10 -> VERY_COLD
                this < 0 -> COLD
                this < 5 -> VERY_COOL
                this < 10 -> COOL
                this < 17 -> MILD
                this < 23 -> WARM
                this < 28 -> HOT
                this < 35 -> VERY_HOT
                this < 40 -> EXTREMELY_HOT
                else -> SEVERELY_HOT
            }
        }
    }

    // Maximum values for a temp that is considered first negative.
    override val firstNegativeMax: Level
        get() = VERY_HOT

    // Minimum values for a temp that is considered first negative.
    override val firstNegativeMin: Level
        get() = VERY_COLD

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(when (this) {
            EXTREMELY_COLD -> "extremely_cold"
            SEVERELY_COLD -> "severely_cold"
            VERY_COLD -> "very_cold"
            COLD -> "cold"
            VERY_COOL -> "very_cool"
            COOL -> "cool"
            MILD -> "mild"
            WARM -> "warm"
            HOT -> "hot"
            VERY_HOT -> "very_hot"
            EXTREMELY_HOT -> "extremely_hot"
            SEVERELY_HOT -> "severely_hot"
        })

    override fun shortenedSummary(endpoint: Endpoint?): String = abbreviatedSummary

    /**
     * The key is concatenated from "temperature", then the result of addIf, which depends on
     * whether endpoint is APPARENT_TEMPERATURE, then the same level suffixes used by
     * abbreviatedSummary; no separator is added between the parts here.
     */
    override fun summary(endpoint: Endpoint?) = localizationProvider.getString(
        "temperature" +
        "feels".addIf(endpoint == Endpoint.APPARENT_TEMPERATURE, Edge.NONE) +
        when (this) {
            EXTREMELY_COLD -> "extremely_cold"
            SEVERELY_COLD -> "severely_cold"
            VERY_COLD -> "very_cold"
            COLD -> "cold"
            VERY_COOL -> "very_cool"
            COOL -> "cool"
            MILD -> "mild"
            WARM -> "warm"
            HOT -> "hot"
            VERY_HOT -> "very_hot"
            EXTREMELY_HOT -> "extremely_hot"
            SEVERELY_HOT -> "severely_hot"
        }
    )

    override fun addendum(endpoint: Endpoint?) = localizationProvider.getString(when (this) {
        EXTREMELY_COLD -> "temperature_extremely_cold_description"
        SEVERELY_COLD -> "temperature_severely_cold_description"
        VERY_COLD -> "temperature_very_cold_description"
        COLD -> "temperature_cold_description"
        VERY_COOL -> "temperature_very_cool_description"
        COOL -> "temperature_cool_description"
        MILD -> "temperature_mild_description"
        WARM -> "temperature_warm_description"
        HOT -> "temperature_hot_description"
        VERY_HOT -> "temperature_very_hot_description"
        EXTREMELY_HOT -> "temperature_extremely_hot_description"
        SEVERELY_HOT -> "temperature_severely_hot_description"
    })

    override fun isNoteworthy(strict: Boolean): Boolean = when {
        // Strict mode flags only readings below -10 or at 35 and above, in whole degrees after
        // truncation; the relaxed mode widens this to below 0 or 28 and above.
        strict -> this <= VERY_COLD || this >= EXTREMELY_HOT
        else -> this <= COLD || this >= VERY_HOT
    }
}
