package zenletia.zenletia.Attributes.Solar

import kotlinx.serialization.Serializable

/**
 * The sun event a SolarTime stands for.
 */
@Serializable
enum class SolarEvent {
    RISE,
    SET
}
