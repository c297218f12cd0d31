package Cast.Minute

import zenletia.zenletia.Cast.BaseCast

import kotlinx.serialization.Serializable

/**
 * One minute of the next hour: its weather and precipitation, all held by [BaseCast].
 */
@Serializable
class MinuteCast : BaseCast() {
    /**
     * The sources give a minute its precipitation only; its weather, when one was set, is
     * considered as for the other casts.
     */
    override fun lateinit() {
        if (hasWeather()) return super.lateinit()
        setReferences()
        time.makeNatural()
    }
}
