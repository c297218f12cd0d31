package Series.Precip

import Analytics.Pattern.Trajectory
import Props.Levels.PIntensity
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Props.Point.TimePoint
import kotlinx.serialization.Serializable

/// A change in precipitation at a point in time: its kind, its `RKind`,
/// or its intensity.
@Serializable
sealed class PChange {

    /// The precipitation kind becomes `kind` at `time`.
    @kotlinx.serialization.Serializable
    data class Kind(val kind: PKind, val time: TimePoint) : PChange()

    /// The precipitation `RKind` becomes `kind` at `time`.
    @kotlinx.serialization.Serializable
    data class RKind(val kind: zenletia.zenletia.Attributes.Condition.RKind, val time: TimePoint) : PChange()

    /// Intensity moves in `direction` to `intensity` at `time`.
    @kotlinx.serialization.Serializable
    data class Intensity(
        val direction: Trajectory,
        val intensity: PIntensity,
        val time: TimePoint
    ) : PChange()
}
