package zenletia.zenletia.Props.Unit

import Props.Endpoint

/**
 * Percentages: their text and where a value stands on an endpoint's scale.
 */
object Percentage {
    /** A whole percentage, e.g. 42 gives "42%". */
    fun convert(value: Int): String = "$value%"

    /** The string is used as given, e.g. "42.5" gives "42.5%". */
    fun convert(value: String): String = "$value%"

    /**
     * Where [value] stands between the lowest and the highest value of the endpoint's scale, in
     * the unit of the settings, from 0 to 100. For example, 20 °C on a -20..40 °C scale gives 66.
     */
    fun percentage(value: Double, endpoint: Endpoint): Int {
        val min = endpoint.min
        val max = endpoint.max
        if (max <= min) return 0
        return ((value - min) / (max - min) * 100.0).toInt().coerceIn(0, 100)
    }
}
