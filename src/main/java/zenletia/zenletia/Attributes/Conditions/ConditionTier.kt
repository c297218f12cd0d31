package zenletia.zenletia.Attributes.Conditions

import kotlinx.serialization.Serializable

/**
 * The rank of a condition that outweighs how often the others occur. Only severe weather has one.
 */
@Serializable
enum class ConditionTier(val number: Int) {
    SEVERE(1)
}
