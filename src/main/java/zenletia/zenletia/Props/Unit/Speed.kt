package zenletia.zenletia.Props.Unit

import zenletia.zenletia.Settings.settings

/**
 * Speed units: kilometres per hour, miles per hour, metres per second and the Beaufort force.
 */
enum class Speed {
    kmh,
    mph,
    ms,
    Bft;

    /** The unit as written after a number. */
    val label: String
        get() = when (this) {
            kmh -> "km/h"
            mph -> "mph"
            ms -> "m/s"
            Bft -> "Bft"
        }

    companion object {
        /**
         * A speed in the unit of the settings: whole numbers, except metres per second, which keep
         * one decimal below 10, e.g. 3.46 m/s gives "3.5 m/s" and 21.7 km/h gives "21 km/h".
         */
        fun toString(value: Double, value2: Double? = null): String =
            toString(formatNumber(value), value2?.let { formatNumber(it) })

        /** The strings are used as given. */
        fun toString(value: String, value2: String? = null): String =
            formatUnitValue(value, value2, settings.unitSpeed.value.label)

        private fun formatNumber(value: Double): String =
            if (settings.unitSpeed.value == ms && value < 10.0) formatUnitNumber(value, 1)
            else value.toInt().toString()
    }
}
