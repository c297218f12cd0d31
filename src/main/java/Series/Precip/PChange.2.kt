/*
 * Models a change as three sealed variants, each carrying a TimePoint, which the extension
 * properties below test or read without casting.
 */
package Series.Precip

import zenletia.zenletia.Props.Point.TimePoint

sealed class PChange {

    data class RKind(val time: TimePoint): PChange()

    data class Intensity(val warms: Boolean, val magnitude: PChangeMagnitude, val time: TimePoint): PChange()
    data class Kind(
        val transitions: Boolean,
        val magnitude: PChangeMagnitude,
        val time: TimePoint): PChange()

}

val PChange.toKind get() = this is PChange.Kind

val PChange.ofIntensity get() = this is PChange.Intensity

/**
 * Exhaustive when, so a new variant must add a branch here.
 */
val PChange.time get() = when(this) {
    is PChange.RKind -> time
    is PChange.Intensity -> time
    is PChange.Kind -> time
}
