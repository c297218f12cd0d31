/*
 * Lists the rain variants, each mapped to an icon name.
 */
package zenletia.zenletia.Attributes.Condition

import kotlinx.serialization.Serializable

@Serializable
enum class RKind {
    NORMAL,
    SLEET,
    HAIL,
    MIXED
    ;
    /**
     * SLEET and MIXED share the "sleet" icon.
     */
    val icon get() = when(this) {
        HAIL -> "hail"
        NORMAL -> "rain"
        else -> "sleet"
    }
}
