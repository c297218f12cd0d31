package Analytics

import Analytics.Pattern.Trajectory
import kotlinx.serialization.Serializable
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A run of consecutive casts along which an endpoint's value keeps moving in one direction, from
 * [initialMeasurement] to [finalMeasurement].
 */
@Serializable
data class Streak(val initialMeasurement: MeasurementPoint, val finalMeasurement: MeasurementPoint) {

    /**
     * The signed change from the first to the last value, rounded to whole units.
     */
    val change: Int get() = (finalMeasurement.point.dec - initialMeasurement.point.dec).roundToInt()

    /**
     * The size of the change, whatever its direction.
     */
    val diff: Int get() = abs(change)

    val trajectory: Trajectory get() = Trajectory.determine(change)
}
