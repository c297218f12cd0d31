/*
 * Grades air quality on a six-step scale. The companion get turns a numeric index into a level,
 * and each level then yields localized text keys and a display color. Declaration order from GOOD
 * to HAZARDOUS is the order isNoteworthy compares, so levels must stay sorted by severity. Ozone
 * uses its own text keys in summary and addendum and its own breakpoints in get.
 */
package Props.Levels

import Props.Endpoint
import kotlinx.serialization.Serializable
import libs.Color
import varStrings.localizationProvider

@Serializable
enum class AirQualityLevel : Level {
    GOOD,
    MODERATE,
    UNHEALTHY_FOR_SENSITIVE_GROUPS,
    UNHEALTHY,
    VERY_UNHEALTHY,
    HAZARDOUS;

    override val firstNegativeMax get() = UNHEALTHY_FOR_SENSITIVE_GROUPS

    /**
     * Enum comparison follows declaration order, so UNHEALTHY_FOR_SENSITIVE_GROUPS and every later
     * level are noteworthy, while GOOD and MODERATE are not.
     */
    override fun isNoteworthy(strict: Boolean): Boolean = this >= firstNegativeMax

    /**
     * Only Endpoint.OZONE selects the ozone_ keys. Any other endpoint, and null, falls back to the
     * aqi_ keys, and the string is looked up again on every call.
     */
    override fun summary(endpoint: Endpoint?) = localizationProvider.getString(
        if (endpoint == Endpoint.OZONE)
            when (this) {
                GOOD -> "ozone_level_good"
                MODERATE -> "ozone_level_moderate"
                UNHEALTHY_FOR_SENSITIVE_GROUPS -> "ozone_level_unhealthy_sensitive"
                UNHEALTHY -> "ozone_level_unhealthy"
                VERY_UNHEALTHY -> "ozone_level_very_unhealthy"
                HAZARDOUS -> "ozone_level_hazardous"
            }
        else when (this) {
            GOOD -> "aqi_level_good"
            MODERATE -> "aqi_level_moderate"
            UNHEALTHY_FOR_SENSITIVE_GROUPS -> "aqi_level_unhealthy_sensitive"
            UNHEALTHY -> "aqi_level_unhealthy"
            VERY_UNHEALTHY -> "aqi_level_very_unhealthy"
            HAZARDOUS -> "aqi_level_hazardous"
        }
    )

    /**
     * Mirrors summary with the _description keys and the same split between OZONE and every other
     * endpoint.
     */
    override fun addendum(endpoint: Endpoint?) = localizationProvider.getString(
        if (endpoint == Endpoint.OZONE)
            when (this) {
                GOOD -> "ozone_level_good_description"
                MODERATE -> "ozone_level_moderate_description"
                UNHEALTHY_FOR_SENSITIVE_GROUPS -> "ozone_level_unhealthy_sensitive_description"
                UNHEALTHY -> "ozone_level_unhealthy_description"
                VERY_UNHEALTHY -> "ozone_level_very_unhealthy_description"
                HAZARDOUS -> "ozone_level_hazardous_description"
            }
        else when (this) {
            GOOD -> "aqi_level_good_description"
            MODERATE -> "aqi_level_moderate_description"
            UNHEALTHY_FOR_SENSITIVE_GROUPS -> "aqi_level_unhealthy_sensitive_description"
            UNHEALTHY -> "aqi_level_unhealthy_description"
            VERY_UNHEALTHY -> "aqi_level_very_unhealthy_description"
            HAZARDOUS -> "aqi_level_hazardous_description"
        }
    )

    override val abbreviatedSummary: String
        get() = localizationProvider.getString(
            when (this) {
                GOOD -> "good"
                MODERATE -> "moderate"
                UNHEALTHY_FOR_SENSITIVE_GROUPS -> "unhealthy_sensitive"
                UNHEALTHY -> "unhealthy"
                VERY_UNHEALTHY -> "very_unhealthy"
                HAZARDOUS -> "hazardous"
            }
        )

    /**
     * Each level maps to a fixed six-digit hex Color, and a new Color is built on each read.
     */
    val color
        get() = when (this) {
            GOOD -> Color("68E143")
            MODERATE -> Color("FFFF54")
            UNHEALTHY_FOR_SENSITIVE_GROUPS -> Color("D1742C")
            UNHEALTHY -> Color("EA3323")
            VERY_UNHEALTHY -> Color("834391")
            HAZARDOUS -> Color("721425")
        }

    companion object {
        // Ozone readings use their own breakpoints
        fun get(
            aqi: Int,
            isOzone: Boolean = false,
        ) = if (isOzone)
                /**
                 * On the ozone scale, anything under 55, negatives included, is GOOD, and each
                 * band is closed at both ends. For example, 72 is UNHEALTHY_FOR_SENSITIVE_GROUPS
                 * here but only MODERATE on the general scale.
                 */
                when {
                    aqi in 55..70 -> MODERATE
                    aqi in 71..85 -> UNHEALTHY_FOR_SENSITIVE_GROUPS
                    aqi in 86..105 -> UNHEALTHY
                    aqi in 106..200 -> VERY_UNHEALTHY
                    aqi > 200 -> HAZARDOUS
                    else -> GOOD
                } else when {
                    // On the general scale, 0–50 and any negative value fall through to GOOD. For
                    // example, 100 stays MODERATE while 101 becomes
                    // UNHEALTHY_FOR_SENSITIVE_GROUPS.
                    aqi in 51..100 -> MODERATE
                    aqi in 101..150 -> UNHEALTHY_FOR_SENSITIVE_GROUPS
                    aqi in 151..200 -> UNHEALTHY
                    aqi in 201..300 -> VERY_UNHEALTHY
                    aqi > 300 -> HAZARDOUS
                    else -> GOOD
                }
    }
}
