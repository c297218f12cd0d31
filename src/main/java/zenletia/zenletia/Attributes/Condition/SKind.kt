package zenletia.zenletia.Attributes.Condition

import kotlinx.serialization.Serializable

/**
 * The kind of a storm. UNDEFINED is a storm whose kind the source did not tell.
 */
@Serializable
enum class SKind {
    THUNDER,
    HURRICANE,
    TORNADO,
    BLIZZARD,
    GALE,
    DUST,
    SAND,
    UNDEFINED
}
