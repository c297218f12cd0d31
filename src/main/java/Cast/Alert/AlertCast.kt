package Cast.Alert

import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.serialization.Serializable

/**
 * A severe weather alert issued by the source, until it expires.
 */
@Serializable
class AlertCast {
    var title: String? = null
    var description: String? = null
    var expires: TimePoint? = null
}
