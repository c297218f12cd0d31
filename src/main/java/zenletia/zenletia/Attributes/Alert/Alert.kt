package zenletia.zenletia.Attributes.Alert

import Attributes.Alert.State
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.serialization.Serializable

// represents Weather Alert entity
@Serializable
data class Alert(
    // type of alert
    val type: Meta? = null,
    // state of alert
    val state: State,
    // time of alert related to state
    val time: TimePoint
) {
    // represents precipitation type found in alert
    val precip get() = when (val alertType = type) {
        is Meta.PrecipitationAlert -> alertType.condition
        else -> null
    }

    // represents storm data found in alert
    val storm get() = when (val alertType = type) {
        is Meta.StormAlert -> alertType.kind
        else -> null
    }

    // determine whether alert is for precipitation
    val isPrecip
        get() = run {
            // Typed precipitation alerts always count. Otherwise only a Stop state with
            // PRECIPITATION counts, so an untyped alert can be a precipitation alert while precip
            // stays null.
            when (type) {
                is Meta.PrecipitationAlert -> true
                else -> state is State.Stop && state.condition == Macro.PRECIPITATION
            }
        }

    // determine whether alert is for storm
    val isStorm get() = type is Meta.StormAlert
}
