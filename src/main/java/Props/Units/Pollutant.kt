/*
 * Lists the pollutant units; the companion reads the unit chosen in settings to pick integer or
 * decimal display, with only UGM3 giving DOUBLE, and to render a value or range.
 */
package Props.Units

import zenletia.zenletia.Props.Point.ValueType
import zenletia.zenletia.Settings.settings

enum class Pollutant {
    AQI, mgM3, PPB, PPM, UGM3;
    companion object {
        val format: ValueType
            get() = when (settings.unitPollutant.value) {
                PPB -> ValueType.INT
                mgM3 -> ValueType.INT
                AQI -> ValueType.INT
                PPM -> ValueType.INT
                UGM3 -> ValueType.DOUBLE
            }

        fun toString(value: Double, max: Double? = null, isAQI: Boolean = false): String {
            val unit = settings.unitPollutant.value
            val language = settings.language.value

            // With isAQI the unit name leads, e.g. AQI 12.0-40.0; otherwise it trails with no
            // space, e.g. 12.0-40.0PPB.
            return "${
                if (max != null)
                    if (isAQI) "$unit $value-$max"
                    else "$value-$max$unit"
                else
                    if (isAQI) "$unit $value"
                    else "$value$unit"
            }"
        }
    }
}
