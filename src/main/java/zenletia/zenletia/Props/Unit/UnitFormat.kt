package zenletia.zenletia.Props.Unit

import libs.Extensions.roundToDecimalPlaces
import libs.Extensions.toIntIfWhole

/**
 * Writes a number with at most [decimals] decimals and no trailing ".0", e.g. 12.0 gives "12" and
 * 3.46 with one decimal gives "3.5".
 */
internal fun formatUnitNumber(value: Double, decimals: Int = 1): String =
    value.roundToDecimalPlaces(decimals).toIntIfWhole(false).toString()

/**
 * Puts a value and its unit label together, with a second value as a range: "3 km" or "3-5 km".
 */
internal fun formatUnitValue(value: String, value2: String?, label: String, spaced: Boolean = true): String {
    val number = if (value2 != null) "$value-$value2" else value
    return if (spaced) "$number $label" else "$number$label"
}
