package varStrings

import zenletia.zenletia.Attributes.Time.Timeframe.Edge

import libs.Enums.StringDivider

/** The empty string, for texts that have nothing to say. */
val String.Companion.BLANK: String
    get() = ""

/**
 * The text with its first character in upper case, e.g. "light rain" gives "Light rain". With
 * [lowercaseRest] the rest is put in lower case too ("LIGHT RAIN" gives "Light rain"); pass false
 * for texts of several sentences or with abbreviations, which keep their own case.
 */
fun String.upperFirst(lowercaseRest: Boolean = true): String {
    // The first character after leading blanks: a text that starts with a number ("11° warmer")
    // keeps its case.
    val index = indexOfFirst { !it.isWhitespace() }
    if (index < 0) return if (lowercaseRest) lowercase() else this
    val rest = substring(index + 1)
    return substring(0, index) + this[index].titlecase() + if (lowercaseRest) rest.lowercase() else rest
}

/**
 * Every word with its first letter in upper case, e.g. "monday, 3 march" gives "Monday, 3 March".
 * Unless [all] is set, the short linking words of two letters or fewer ("of", "de") are left as
 * they are.
 */
fun String.upperFirstLetterEveryWord(all: Boolean = false): String =
    split(" ").joinToString(" ") { word ->
        val letters = word.count { it.isLetter() }
        if (!all && letters <= 2) word
        else word.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
    }

/**
 * The text as a sentence: first letter in upper case and a final period when it ends in none of
 * ".", "!" or "?". A blank text stays blank.
 */
fun String.makeSentence(): String {
    val text = trim()
    if (text.isEmpty()) return String.BLANK
    val capitalized = text.upperFirst(false)
    return if (capitalized.last() in ".!?") capitalized else "$capitalized."
}

/** The text without its final periods and trailing spaces, e.g. "Rain... " gives "Rain". */
fun String.trimPeriod(): String = trimEnd().trimEnd('.').trimEnd()

/** The text without its last character when that is a period, e.g. "40%." gives "40%". */
fun String.dropPeriod(): String = if (endsWith(".")) dropLast(1) else this

/**
 * Whether the text says nothing: null, blank, or the word "null" that a missing value turns into
 * inside a template.
 */
fun String?.isNull(): Boolean = this == null || isBlank() || trim() == "null"

/**
 * Joins [other] to the text as a clause after the [divider], only when [condition] holds (like
 * [append]). The text loses its final period first, except before PERIOD. When either part is
 * blank the other is given alone. For example, "Rain" with "heavy at times" and COMMA gives
 * "Rain, heavy at times", and BRACKET gives "Rain (heavy at times)".
 */
fun String.combine(other: String, divider: StringDivider = StringDivider.NONE, condition: Boolean = true): String {
    if (!condition || other.isNull()) return this
    if (this.isNull()) return other
    val first = if (divider == StringDivider.PERIOD) trimEnd() else trimPeriod()
    val second = other.trim()
    return when (divider) {
        StringDivider.NONE -> "$first $second"
        StringDivider.COMMA -> "$first, $second"
        StringDivider.AND -> "$first ${localizationProvider.getString("and")} $second"
        StringDivider.AMPERSAND -> "$first & $second"
        StringDivider.DASH -> "$first – $second"
        StringDivider.BRACKET -> "$first (${second.trimPeriod()})"
        StringDivider.PERIOD -> {
            val sentence = if (first.last() in ".!?") first else "$first."
            "$sentence ${second.upperFirst(false)}"
        }
    }
}

/**
 * Follows the text with [other], after a space, when [condition] holds and [other] says
 * something; otherwise the text stays as it is.
 */
fun String.append(other: String, condition: Boolean = true): String {
    if (!condition || other.isNull()) return this
    if (this.isNull()) return other.trim()
    return "${trimEnd()} ${other.trim()}"
}

/**
 * A part of a resource key, put in only when [condition] holds: with its joining underscore
 * after it for a LEADING part ("next_"), before it for a TRAILING part ("_prevalent"), and with
 * none for NONE. When [condition] fails the part is blank.
 */
fun String.addIf(condition: Boolean, edge: Edge): String {
    if (!condition) return String.BLANK
    return when (edge) {
        Edge.LEADING -> "${this}_"
        Edge.TRAILING -> "_$this"
        Edge.NONE -> this
    }
}

/** [text] put in only when [condition] holds, as [String.addIf] gives it. */
@JvmName("addIfTo")
fun addIf(text: String, condition: Boolean, edge: Edge): String = text.addIf(condition, edge)

/** The text with its word "and" written as "&", e.g. "Cloudy and windy" gives "Cloudy & windy". */
fun String.abbreviateAnds(): String {
    val and = localizationProvider.getString("and")
    return replace(" $and ", " & ")
}

/**
 * The number without the zero before its decimal mark, e.g. "0.4 mm" gives ".4 mm" and "-0,5"
 * gives "-,5"; other texts stay as they are.
 */
fun String.removeLeadingZero(): String =
    Regex("^(-?)0(?=[.,]\\d)").replaceFirst(this, "$1")

/**
 * The part after the last [delimiter], or the whole text when it has none, e.g. "::BK" with ":"
 * gives "BK".
 */
fun String.substringAfterLast(delimiter: String): String {
    val index = lastIndexOf(delimiter)
    return if (index < 0) this else substring(index + delimiter.length)
}

/**
 * What follows the number at the start of a value's text, i.e. its unit: "12°" gives "°" and
 * "5 km/h" gives " km/h". Null when the text starts with no number or has nothing after it.
 */
fun String.getNumericSuffix(): String? {
    val match = Regex("^[-+]?\\d+([.,]\\d+)?").find(this) ?: return null
    return substring(match.range.last + 1).ifEmpty { null }
}
