package zenletia.zenletia.Attributes.Condition

import kotlinx.serialization.Serializable

/**
 * The kind of an unclear (low-visibility) sky.
 */
@Serializable
enum class UcKind {
    FOG,
    HAZE,
    MIST
}
