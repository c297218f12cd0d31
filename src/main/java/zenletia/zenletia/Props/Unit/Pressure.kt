package zenletia.zenletia.Props.Unit

import zenletia.zenletia.Settings.settings

/**
 * Pressure units: millibars (hectopascals), inches, millimetres and centimetres of mercury.
 */
enum class Pressure {
    mb,
    inHg,
    mmHg,
    cmHg;

    /** The unit as written after a number. */
    val label: String
        get() = when (this) {
            mb -> "mb"
            inHg -> "inHg"
            mmHg -> "mmHg"
            cmHg -> "cmHg"
        }

    /** How many decimals a value in this unit keeps: inches two, centimetres one, others none. */
    private val decimals: Int
        get() = when (this) {
            inHg -> 2
            cmHg -> 1
            mb, mmHg -> 0
        }

    companion object {
        /**
         * A pressure in the unit of the settings, e.g. 1013.4 mb gives "1013 mb" and 29.921 inHg
         * gives "29.92 inHg".
         */
        fun toString(value: Double, value2: Double? = null): String {
            val unit = settings.unitPressure.value
            return toString(formatUnitNumber(value, unit.decimals), value2?.let { formatUnitNumber(it, unit.decimals) })
        }

        /** The strings are used as given. */
        fun toString(value: String, value2: String? = null): String =
            formatUnitValue(value, value2, settings.unitPressure.value.label)
    }
}
