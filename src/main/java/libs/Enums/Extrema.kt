package libs.Enums

import kotlinx.serialization.Serializable

/**
 * Which end of a range is asked for: the lowest or the highest value.
 */
@Serializable
enum class Extrema {
    MIN,
    MAX;

    val isMin: Boolean get() = this == MIN
    val isMax: Boolean get() = this == MAX
}
