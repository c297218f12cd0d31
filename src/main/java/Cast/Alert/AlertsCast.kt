package Cast.Alert

import kotlinx.serialization.Serializable

/**
 * The alerts of a forecast, in the order the source gave them.
 */
@Serializable
class AlertsCast {
    var list: MutableList<AlertCast> = mutableListOf()
}
