package libs.Enums

import kotlinx.serialization.Serializable

/**
 * The span a value covers: a volume per minute, per hour, per day or per week.
 */
@Serializable
enum class Duration {
    MINUTE,
    HOUR,
    DAY,
    WEEK
}
