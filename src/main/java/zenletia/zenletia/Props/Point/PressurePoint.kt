/*
 * Wraps a raw pressure reading as a serializable Point and converts it once, at construction, into
 * the pressure unit chosen in settings. The init block converts the value first. It then derives
 * the whole number, display string, percentage and level from that converted value. After
 * conversion, unit is reset to the settings unit, so it describes dec rather than raw.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Level
import Props.Levels.PressureLevel

import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.settings

import kotlinx.serialization.Serializable

/**
 * The constructor unit names the unit raw is given in, and it must be a Unit.PressureUnit or the
 * cast in init throws.
 */
@Serializable
class PressurePoint(val raw: Double, override var unit: Unit = Unit.PressureUnit(settings.unitPressure.value),
                    override var endpoint: Endpoint? = null,
) : Point {
    /**
     * Init replaces this with the converted value, while raw keeps the value as given.
     */
    override var dec: Double = raw
    override var int: Int
    override var level: Level? = null
    override var pct: Int?

    override var str: String
    override var secondaryString: String? = null

    init {
        dec = getValueInPreferredUnit(raw, (unit as Unit.PressureUnit).value)

        // toInt truncates toward zero, so 1015.917 becomes 1015.
        int = dec.toInt()
        unit = Unit.PressureUnit(settings.unitPressure.value)

        str = Pressure.toString(dec)
        pct = Percentage.percentage(dec, Endpoint.PRESSURE)
        // This runs last because PressureLevel.get receives this object, and dec, str and pct are
        // already set.
        level = PressureLevel.get(this)

    }

    companion object {
        /**
         * Returns the value in the preferred pressure unit.
         *
         * @param value A Double representing the pressure value to convert.
         * @param unit The current Pressure unit of the value. Default is settings.unitPressure.
         * @param preferredUnit The target Pressure unit to convert the value to. Default is settings.unitPressure.
         * @return The pressure value converted to the preferred unit as a Double.
         */
        fun getValueInPreferredUnit(value: Double, unit: Pressure = settings.unitPressure.value,
                                    preferredUnit: Pressure? = null, ): Double {
            // A null target falls back to the unit currently in settings.
            val prefU = preferredUnit ?: settings.unitPressure.value

            // Each branch multiplies by a fixed factor from the source unit to the target unit, so
            // 30.0 inHg to mb gives 30.0 * 33.8639 = 1015.917.
            if (prefU != unit) {

                when(prefU) {
                    Pressure.mmHg -> when(unit) {
                        Pressure.mmHg -> return (value)
                        Pressure.cmHg -> return (value * 10.0)
                        Pressure.inHg -> return (value * 25.4)
                        Pressure.mb   -> return (value * 0.750062)
                    }
                    Pressure.cmHg -> when(unit) {
                        Pressure.mmHg -> return (value * 0.1)
                        Pressure.cmHg -> return (value)
                        Pressure.inHg -> return (value * 2.54)
                        Pressure.mb   -> return (value * 0.0750062)
                    }
                    Pressure.inHg -> when(unit) {
                        // The factors are rounded, so a round trip is not exact: 0.03937 * 25.4 =
                        // 0.999998 for mmHg to inHg and back.
                        Pressure.mmHg -> return (value * 0.03937)
                        Pressure.cmHg -> return (value * 0.3937)
                        Pressure.inHg -> return (value)
                        Pressure.mb   -> return (value * 0.02953)
                    }
                    Pressure.mb -> when(unit) {
                        Pressure.mmHg -> return (value * 1.33322)
                        Pressure.cmHg -> return (value * 13.3322)
                        Pressure.inHg -> return (value * 33.8639)
                        Pressure.mb   -> return (value)
                    }
                }

            } else
                return value

        }
    }
}
