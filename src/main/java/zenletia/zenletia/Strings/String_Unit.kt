/*
 * Formats a distance with the number first for English and the unit first otherwise.
 */
package zenletia.zenletia.Strings

import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Settings.settings

fun formatDistance(number: Double, unit: Distance): String {
    return if (settings.language.value.code == "en") {
        "$number $unit"
    } else {
        "$unit $number"
    }
}
