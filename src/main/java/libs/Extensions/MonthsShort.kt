package libs.Extensions

/**
 * The short month names that date ranges are written with, January first.
 */
object MonthsShort {
    val english: List<String> =
        listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

    val french: List<String> =
        listOf("janv.", "févr.", "mars", "avr.", "mai", "juin", "juil.", "août", "sept.", "oct.", "nov.", "déc.")
}
