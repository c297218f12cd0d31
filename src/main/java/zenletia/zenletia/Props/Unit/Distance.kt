package zenletia.zenletia.Props.Unit

import zenletia.zenletia.Settings.settings

/**
 * Distance units: kilometres, miles and metres.
 */
enum class Distance {
    km,
    mi,
    m;

    /** The unit as written after a number. */
    val label: String
        get() = when (this) {
            km -> "km"
            mi -> "mi"
            m -> "m"
        }

    companion object {
        /**
         * A distance in the unit of the settings, with one decimal at most below 10 and whole
         * numbers from 10 on, e.g. 4.25 km gives "4.3 km" and 12.6 gives "12 km".
         */
        fun toString(value: Double, value2: Double? = null): String =
            toString(formatNumber(value), value2?.let { formatNumber(it) })

        /** The strings are used as given. */
        fun toString(value: String, value2: String? = null): String =
            formatUnitValue(value, value2, settings.unitDistance.value.label)

        private fun formatNumber(value: Double): String =
            if (value >= 10.0) value.toInt().toString() else formatUnitNumber(value, 1)
    }
}
