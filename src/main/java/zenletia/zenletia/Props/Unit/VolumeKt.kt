/*
 * Holds top-level helpers for Volume: formatVolumeNumber turns a rounded Double into plain decimal
 * text, and formatLocalizedVolume joins a value, an optional range end, a unit label and a
 * denominator. The JvmName fixes the class name VolumeKt seen from Java.
 */
@file:JvmName("VolumeKt")

package zenletia.zenletia.Props.Unit

import libs.Extensions.roundToMaxDecimals

/**
 * Formats a volume number in plain notation.
 * - Drops scientific notation
 * - Trims trailing zeros
 */
fun formatVolumeNumber(value: Double): String {
    val d: Double = value.roundToMaxDecimals()

    // On the JVM, Double.toString switches to scientific notation for very small or very large
    // magnitudes, which the branch below expands.
    var plain = d.toString()

    val eIndex = plain.indexOfFirst { it == 'E' || it == 'e' }
    if (eIndex >= 0) {
        // Parse exponents like "1E-4", "-1E-4", "1.23E-2"
        val sign = if (plain.startsWith('-')) 1 else 0
        val mantissa = plain.substring(sign, eIndex)      // e.g., "1" or "1.23"
        val exp = plain.substring(eIndex + 1).toInt()     // e.g., -4

        val dotIdx = mantissa.indexOf('.')
        val intDigits = if (dotIdx >= 0) dotIdx else mantissa.length
        val digits = mantissa.replace(".", "")

        // The decimal point's new position once shifted by the exponent; "1.23E-2" gives intDigits
        // 1, digits "123" and newLen -1, so the first branch yields "0.0123".
        val newLen = intDigits + exp

        plain = when {
            newLen <= 0 -> "0." + "0".repeat(-newLen) + digits
            // For example "1.5E7" gives digits "15" and newLen 8, producing "15000000.0".
            newLen >= digits.length -> digits + "0".repeat(newLen - digits.length) + ".0"
            else -> digits.substring(0, newLen) + "." + digits.substring(newLen)
        }

        // Reattach sign if needed
        if (sign == 1) plain = "-$plain"
    }


    // Trim trailing zeros
    if (plain.contains('.')) {
        // "2.50" becomes "2.5", while "3.0" trims to "3." and gets its zero back as "3.0".
        plain = plain.trimEnd('0')
        if (plain.endsWith('.')) plain += "0"
    }

    return plain
}






/**
 * Concatenates the parts with no separators, so unitLabel and denominator must carry any spacing
 * they need.
 */
fun formatLocalizedVolume(
    value: String,
    value2: String? = null,
    unitLabel: String,
    denominator: String

): String {

    return if (value2 != null) {
        "$value-$value2$unitLabel$denominator"
    } else {
        "$value$unitLabel$denominator"
    }

}
