/*
 * Serializable record of one precipitation intensity event, with kind, intensity, interval,
 * timespan and optional trajectory; start and end are read through the timespan.
 */
package Series.Precip

import Analytics.Pattern.Trajectory

import Attributes.Time.RichTimespan

import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Condition.PKind

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

import libs.Enums.Extrema

@Serializable
data class PIntensityEvent(
    val kind: PKind,
    val intensity: PIntensity,
    val interval: Int,
    val timespan: RichTimespan,
    val onChangeTrajectory: Trajectory? = null,
) {
    /**
     * Declared in the body, so it is left out of the data class equals, hashCode, toString and
     * copy, and stays null until set.
     */
    var extrema: Extrema? = null
    /**
     * Has no backing field, so it is re-read from timespan on each access and is not serialized.
     */
    val start: LocalDateTime
        get() = timespan.start.datetime
    val end: LocalDateTime
        get() = timespan.end.datetime
}
