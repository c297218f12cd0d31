package libs

import kotlin.math.abs

/**
 * Converts a Fahrenheit value to Celsius, e.g. 50.0 gives 10.0.
 */
fun toCelcius(fahrenheit: Double): Double = (fahrenheit - 32.0) * 5.0 / 9.0

/**
 * The size of a whole number without its sign, e.g. -3 gives 3.
 */
fun unsigned(value: Int): Int = abs(value)
