/*
 * Title-cases the first character of each non-empty string, then joins them with the separator.
 */
package libs.Extensions

fun Iterable<String>.joinToUpperCasedString(separator: CharSequence = " "): String {
    return this.map { if (it.isNotEmpty()) it.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() } else it }.joinToString(separator)
}
