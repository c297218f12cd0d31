package zenletia.zenletia.Attributes.Time.Timeframe

import kotlinx.serialization.Serializable

/**
 * Where a timed value sits within its timeframe. NONE when no place is given.
 */
@Serializable
enum class Point {
    NONE
}
