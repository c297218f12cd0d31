/*
 * Builds a temperature reading from a raw value and its source unit: the init block converts it
 * into the unit setting and into Celsius, then derives the truncated integer, display string,
 * percentage and level, and the companion does the Fahrenheit–Celsius conversion.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.DewPointLevel
import Props.Levels.Level
import Props.Levels.TemperatureLevel

import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.settings

import kotlinx.serialization.Serializable

@Serializable
class TemperaturePoint(
    val raw: Double, // value as received, in the original unit
    override var unit: Unit = Unit.TemperatureUnit(settings.unitTemperature.value), // currently displayed unit
    override var endpoint: Endpoint?,
) : Point {
    override var dec: Double = raw
    override var int: Int
    override var level: Level? = null
    override var pct: Int?
    override var str: String
    override var secondaryString: String? = null
    var celsius: Double

    init {
        dec = getValueInPreferredUnit(raw, (unit as Unit.TemperatureUnit).value)
        celsius = getValueInPreferredUnit(raw, (unit as Unit.TemperatureUnit).value, Temperature.celcius)
        // Truncates toward zero: 20.9 gives 20, -3.7 gives -3.
        int = dec.toInt()
        // Runs after both conversions, which still read the source unit from this field.
        unit = Unit.TemperatureUnit(settings.unitTemperature.value)
        str = Temperature.toString(int)
        pct = Percentage.percentage(getValueInPreferredUnit(int.toDouble(), preferredUnit = settings.unitTemperature.value), Endpoint.TEMPERATURE)
        // Set last, since the level lookup receives this object with its other values filled.
        level = if (endpoint == Endpoint.DEW_POINT)
            DewPointLevel.get(this)
        else TemperatureLevel.get(this)
    }

    companion object {
        fun getValueInPreferredUnit(
            value: Double,
            unit: Temperature = settings.unitTemperature.value,
            preferredUnit: Temperature? = null,
        ): Double {
            var result = value
            val target = preferredUnit ?: settings.unitTemperature.value
            // Equal units return the value unchanged; e.g. 68 from Fahrenheit to Celsius gives (68
            // - 32) * 5 / 9 = 20.
            if (target != unit)
                when (target) {
                    Temperature.celcius -> result = (result - 32) * 5 / 9
                    Temperature.fahrenheit -> result = result * 9 / 5 + 32
                }
            return result
        }
    }
}
