package zenletia.zenletia.Attributes.Time.Timeframe

import kotlinx.serialization.Serializable

/**
 * The side of a span that a value or a string part belongs to: its start (LEADING), its end
 * (TRAILING), or neither (NONE).
 */
@Serializable
enum class Edge {
    LEADING,
    TRAILING,
    NONE
}

/**
 * True only for TRAILING.
 */
val Edge.isTrailing: Boolean
    get() = this == Edge.TRAILING
