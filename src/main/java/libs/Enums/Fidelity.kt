package libs.Enums

import kotlinx.serialization.Serializable

/**
 * How fine a text or a time is given: LO rounds and shortens, HI keeps the detail.
 */
@Serializable
enum class Fidelity {
    LO,
    HI
}
