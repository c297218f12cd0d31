package zenletia.zenletia.Attributes.Condition

import kotlinx.serialization.Serializable

/**
 * How likely one condition is to follow or come with another.
 */
@Serializable
enum class Probability {
    LOW,
    HIGH
}
