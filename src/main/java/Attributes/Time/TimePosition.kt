package Attributes.Time

import kotlinx.serialization.Serializable

/**
 * Where one time stands against another.
 */
@Serializable
enum class TimePosition {
    BEFORE,
    EQUAL,
    AFTER
}
