package zenletia.zenletia.Props.Point

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity

import kotlinx.serialization.Serializable

import libs.Enums.Duration

/**
 * What a volume point measures: liquid equivalent or snow depth ([quantity]), as a rate or an
 * accumulation ([metric]), over a minute, an hour, a day or a week ([interval]).
 */
@Serializable
class VolumeType(
    val quantity: PQuantity,
    val metric: PMetric,
    val interval: Duration
) {
    /** Whether the volume covers a whole day, which day thresholds apply to. */
    val isDay: Boolean
        get() = interval == Duration.DAY
}
