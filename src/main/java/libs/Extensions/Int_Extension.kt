/*
 * Maps Int counts to ActualAmount buckets and offers small predicates and formatting helpers;
 * isValid, onlyOnce and isMany delegate to notNegative, isSingle and isMultiple.
 */
package libs.Extensions

import kotlin.math.roundToInt
import libs.Enums.ActualAmount

/**
 * Buckets: negative is UNDEFINED, 0 NONE, 1 SINGLE, 2 COUPLE, 3 to 4 FEW, 5 to 7 SEVERAL, 8 and
 * above LOTS.
 */
val Int.literal: ActualAmount get() { return when {
    this < 0 -> ActualAmount.UNDEFINED
    this == 0 -> ActualAmount.NONE
    this == 1 -> ActualAmount.SINGLE
    this == 2 -> ActualAmount.COUPLE
    this in 3..4 -> ActualAmount.FEW
    this <= 7 -> ActualAmount.SEVERAL
    else -> ActualAmount.LOTS
}}
fun Int.addLeadingZero() : String {
    return when {
        this < 10 -> "0${this.toString()}"
        else -> this.toString()
    }
}
fun Int.isValid() : Boolean {
    return this.notNegative()
}
fun Int.onlyOnce() : Boolean {
    return this.isSingle()
}
/**
 * Divides as Double, then rounds, e.g. 17.roundTo(5) gives 3.4, then 3, then 15.
 */
fun Int.roundTo(nearest: Int) = (this / nearest.toDouble()).roundToInt() * nearest

fun Int.toPercentage(total: Int) : Int {
    if (total <= 0) return 0
    // Integer division truncates, e.g. 2.toPercentage(3) gives 66.
    return (this * 100) / total
}
/**
 * Restituisce true se EFFETTIVAMENTE ci sono valori positivi.
 * */
fun Int.nonZero() : Boolean {
    return this > 0
}
fun Int.notNegative() : Boolean {
    return this >= 0
}
fun Int.isNegative() : Boolean {
    return this < 0
}
fun Int.isZero() : Boolean {
    return this == 0
}
fun Int.isSingle() : Boolean {
    return this == 1
}
fun Int.isMany() : Boolean {
    return this.isMultiple()
}
fun Int.isMultiple() : Boolean {
    return this > 1
}
