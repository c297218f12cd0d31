package Cast.Minute

import Attributes.Weather.WeatherPoint

import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.VolumePoint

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

    /**
     * A minute whose rate is above zero gets a precipitation condition of the rate's intensity,
     * so that the minutes make a series; a dry minute keeps no weather.
     */
    override fun setPoints() {
        (precipIntensity as? VolumePoint)?.takeIf { it.dec > 0.0 }?.let { rate ->
            weather = WeatherPoint(conditions = mutableListOf(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.value(rate), rate)))
        }
    }
}
