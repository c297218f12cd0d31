package libs.Extensions

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt
import varStrings.localizationProvider

/**
 * Maps a value to an opacity. Absolute mode steps every 25 and relative mode every 5. Relative
 * values under 5 give 0 when absValue is null or zero. E.g. absolute 60.0 gives 0.25, relative
 * 12.0 gives 0.15.
 */
fun Double.alpha(isAbsolute: Boolean = true, absValue: Double? = null) : Float {
    when {
        // Alpha per valori assoluti
        isAbsolute -> {
            return when {
                this >= 75.00 -> .35f
                this >= 50.00 -> .25f
                this >= 25.00 -> .15f
                this > 0.00 -> .05f
                else -> 0.00f
            }
        } // Alpha per valori relativi
        !isAbsolute -> {
            return when {
                this >= 30.00 -> .35f
                this >= 25.00 -> .30f
                this >= 20.00 -> .25f
                this >= 15.00 -> .20f
                this >= 10.00 -> .15f
                this >= 5.00 -> .10f
                this == 0.00 || absValue == null || absValue == 0.00 -> 0.00f
                else -> .05f
            }
        }
    }
    // Kept because a when without a subject is not checked for exhaustiveness, even though both
    // branches above return.
    return 0.00f
}
// Formatta il double per usare un separatore diverso da quello convenzionale
fun Double.formatWithSeparator(separator: String = localizationProvider.getString("thousand_separator"), ignoreDecimals: Boolean =  false) : String {
    // The decimal mark is the opposite of the thousands separator: "." pairs with ",", and
    // anything else pairs with ".".
    val separatorToAdd = when(separator == ".") {
        true -> ','
        false -> '.'
    }
    // toIntIfWhole drops the fraction of any magnitude of 10 or more, so decimals appear only
    // below 10. With ".", 12345.678 gives "12.345" and 1.456 gives "1,46".
    val formatted = when {
        ignoreDecimals && this >= 10.00 -> this.toInt().toDouble()
        else -> this
    }.roundToMaxDecimals().toIntIfWhole().toString().split('.')
    val integerPart = formatted[0]
    val decimalPart = if (formatted.size > 1) formatted[1] else ""

    // Aggiungere il separatore delle migliaia
    val integerWithSeparator = integerPart.replace(Regex("\\B(?=(\\d{3})+(?!\\d))"), separator)

    return if (decimalPart.isNotEmpty()) {
        "$integerWithSeparator$separatorToAdd$decimalPart"
    } else {
        integerWithSeparator
    }
}
/**
 * Keeps at most two decimals and drops the leading zero only when two decimals remain. 0.05 gives
 * ".05", 0.5 stays "0.5" and 12.345 gives "12".
 */
val Double.relevant : String get() {
    val string = StringBuilder()
    var isWriterActive = false
    var counter = 0
    var numberCounter = 0

    for (c in this.roundToDecimalPlaces(2).toIntIfWhole().toString()) {
        string.append(c)

        // A '-' is handled like a digit, so a sign never toggles counting and only the decimal
        // point does.
        if (!c.isDigit() && c != '-') {
            // Ogni carattere non numerico (es. il punto decimale) attiva o disattiva il conteggio
            isWriterActive = !isWriterActive
        } else if (isWriterActive) {
            counter++

            if (c != '0') {
                numberCounter++

                // Dopo il secondo numero valido
                if (numberCounter == 2 || counter > 2) {
                    break
                }
            }
        }
    }

    return when {
        string.startsWith("0.") && string.length > 3 -> {
            string.removeRange(0, 1).toString()
        }
        string.startsWith("-0.") && string.length > 4 -> {
            "-" + string.removeRange(0, 2)
        }
        else -> string.toString()
    }
}
/**
 * roundToInt rounds ties toward positive infinity, clamps to the Int range and throws on NaN, so
 * the scaled value must fit in an Int.
 */
fun Double.roundToDecimalPlaces(decimalPlaces: Int): Double {
    val multiplier = 10.0.pow(decimalPlaces)
    return (this * multiplier).roundToInt() / multiplier
}

/**
 * Arrotonda a maxDecimals decimali; se il risultato è 0 ma il valore originale non lo è,
 * riprova con preserveSmallNonZeroUpTo decimali per conservare una cifra significativa.
 *
 * Ad esempio, con i valori predefiniti: 1.444 diventa 1.44 e 0.0004567 diventa 0.0005.
 * @param maxDecimals Il numero di decimali a cui arrotondare
 * @param preserveSmallNonZeroUpTo Il limite di decimali usato per non azzerare i valori piccoli
 * @return Double arrotondato
 */
fun Double.roundToMaxDecimals(maxDecimals: Int = 2, preserveSmallNonZeroUpTo: Int = 4): Double {
    if (this == 0.00) return 0.00

    // Arrotonda al numero massimo di cifre decimali specificato e restituisce come Double
    var rounded = (this * 10.0.pow(maxDecimals)).roundToInt() / 10.0.pow(maxDecimals)

    // Se dopo l'arrotondamento si ottiene 0.00 ma il valore originale non era 0, prova a salvare una cifra significativa usando un limite più ampio
    if (rounded == 0.00 && this != 0.00) {
        // Usa il massimo tra maxDecimals e preserveSmallNonZeroUpTo per il limite di decimali
        val betterLimit = maxOf(maxDecimals, preserveSmallNonZeroUpTo)
        // The result stays zero when even this limit cannot hold the value: 0.00004 returns 0.0.
        val betterFactor = 10.0.pow(betterLimit)
        val betterRounded = (this * betterFactor).roundToInt() / betterFactor
        // Se il valore con il limite migliorato non è zero, usa quello
        if (betterRounded != 0.00) {
            rounded = betterRounded
        }
    }
    // Double == treats 0.0 and -0.0 as equal, so either zero is returned as 0.0.
    return when (rounded == -0.0) { // Evita di restituire -0.0
        true -> 0.00
        false -> rounded
    }
}
/**
 * Returns an Int or a Double so that toString omits ".0". toInt truncates toward zero, so with the
 * default flag 12.7 gives 12 and -15.9 gives -15.
 */
fun Double.toIntIfWhole(isDoubleDigitToo: Boolean = true) : Any {
    return when {
        this % 1.0 == 0.0 -> {
            this.toInt()
        }
        isDoubleDigitToo && this >= 10.00 -> {
            this.toInt()
        }
        isDoubleDigitToo && this <= -10.00 -> {
            this.toInt()
        }
        else -> this
    }
}

/**
 * Converte un Double in una coppia (Pair) di interi: parte intera e parte decimale
 */
fun Double.toIntPair(): Pair<Int, Int> {
    // The integer part keeps the sign, while the fraction comes from the absolute value: -3.25
    // gives (-3, 25).
    val integerPart = toInt()   // parte intera senza arrotondamento
    val absDouble = abs(this)   // uso valore assoluto
    val decimalPart = absDouble.toString()
        .split('.')
        .let {
            if (it.size > 1 && it[1].isNotEmpty()) {
                // Nine digits always fit in an Int. Text that is not plain digits, such as an
                // exponent form, yields 0.
                it[1].take(9).toIntOrNull() ?: 0
            } else {
                0
            }
        }

    return integerPart to decimalPart
}
fun Double.toPercentageInScale(scaleMin: Double, scaleMax: Double): Double {
    if (scaleMax < scaleMin) return 0.00
    // The +1 counts the scale as inclusive steps: 1..5 gives range 5, so 3 maps to 60%. Only the
    // magnitude is used, and it is not shifted by scaleMin.
    val range = scaleMax - scaleMin + 1.00
    return when {
        range <= 0.0 -> {
            // Scala non valida: 100% per qualsiasi valore diverso da zero
            if (abs(this) > 0.00) 100.00 else 0.00
        }
        else -> {
            val absValue = abs(this)
            val rawPercentage = (absValue / range) * 100
            rawPercentage.coerceIn(0.00, 100.00) // clamp tra 0 e 100
        }
    }
}
/**
 * Converte il double in una percentuale, usando la normale proporzione.
 *
 * Esempi:
 * - valueToPercentage(0, 0, 5) -> 0.0%
 * - valueToPercentage(3, 0, 5) -> 60.0%
 * - valueToPercentage(5, 0, 5) -> 100.0%
 * - valueToPercentage(2, 2, 2) -> 0.0% (se minValue == maxValue)
 *
 * @param minValue Valore minimo della scala
 * @param maxValue Valore massimo della scala
 * @return Double in percentuale
 */
fun Double.valueToPercentage(minValue: Double, maxValue: Double): Double {
    // Equal bounds return 0 before the division by maxValue - minValue.
    if (maxValue == minValue) return 0.0
    val actualMax = if (maxValue < minValue) 5 * minValue else maxValue
    // Clamping keeps an ordinary scale within 0..100: 7 on 0..5 gives 100.
    return ((this.coerceIn(minValue, actualMax) - minValue) / (maxValue - minValue)) * 100
}
fun Double.clean(ignoreDecimalsIfSuperflous: Boolean = false) : String? {
    return when {
        // Negative input gives null instead of a string.
        this < 0.0 -> null
        ignoreDecimalsIfSuperflous && this >= 10.00 -> {
            this.toInt().toDouble().formatWithSeparator()
        }
        else -> {
            // Math.rint rounds ties to even, so 1.25 gives 1.2.
            val newNumber = (Math.rint(this * 10) / 10)
            return when (newNumber == floor(newNumber)) {
                true -> newNumber.formatWithSeparator()
                false -> newNumber.formatWithSeparator()
            }
        }
    }
}

fun Double.unsigned() : Double {
    return when (this < 0.0) {
        true -> this * -1
        false -> this
    }
}
