/*
 * Builds a serializable distance reading from a raw value in a given unit. When
 * convertToPreferredUnit is set, init converts the value into the unit chosen in settings. It then
 * derives the integer, the display string, a percentage and, for storm or visibility endpoints, a
 * level. The companion conversion function is used by init and can also be called on its own.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Level
import Props.Levels.NearestStormProximity
import Props.Levels.VisibilityLevel
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.settings
import kotlinx.serialization.Serializable

@Serializable
class DistancePoint(
    val raw: Double,
    override var unit: Unit = Unit.DistanceUnit(settings.unitDistance.value),
    override var endpoint: Endpoint? = null,
    val convertToPreferredUnit: Boolean = true,
) : Point {

    override var dec = raw
    override var int: Int
    override var level: Level? = null
    override var pct: Int? = null
    override var str: String
    override var secondaryString: String? = null


    init {
        dec = if (convertToPreferredUnit)
            // unit must be a Unit.DistanceUnit here, or the cast throws.
            getValueInPreferredUnit(raw, (unit as Unit.DistanceUnit).value)
        else raw
        int = dec.toInt()
        if (convertToPreferredUnit) {
            // Reset after conversion so unit describes dec rather than the raw input.
            unit = Unit.DistanceUnit(settings.unitDistance.value)
        }

        str = Distance.toString(dec)
        pct = Percentage.percentage(dec, Endpoint.VISIBILITY)

        when (endpoint) {
            // The level getters receive this point only after dec, int, str and pct are set.
            Endpoint.NEAREST_STORM -> level = NearestStormProximity.get(this)
            Endpoint.VISIBILITY -> level = VisibilityLevel.get(this)
            else -> {}
        }
    }

    companion object {
        fun getValueInPreferredUnit(
            value: Double,
            unit: Distance = settings.unitDistance.value,
            preferredUnit: Distance? = null,
        ): Double {
            var r = value
            // An explicit preferredUnit overrides the settings value.
            val unitPreference = preferredUnit ?: settings.unitDistance.value
            // Equal units skip conversion and return the value unchanged, as does any pair the
            // branches below don't handle.
            if (unitPreference != unit) {
                when (unitPreference) {
                    Distance.km ->  when (unit) {
                        Distance.m -> return r / 1000
                        // Unlike the other branches, this one falls through to return r. For
                        // example, 2 mi becomes 3.21868 km.
                        Distance.mi -> r *= 1.60934
                        else -> {}
                    }
                    Distance.m ->  when (unit) {
                        Distance.km -> return r * 1000
                        Distance.mi -> return r * 1609.34
                        else -> {}
                    }
                    Distance.mi ->  when (unit) {
                        Distance.km -> return r / 1.609
                        Distance.m -> return r / 1609.34
                        else -> {}
                    }
                }
            }
            return r
        }
    }
}
