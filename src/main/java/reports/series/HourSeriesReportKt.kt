@file:JvmName("HourSeriesReportKt")

package reports.series

/**
 * Adjusts the clause structure of each sentence in this string.
 *
 * When the string contains at least two em-dashes, each sentence is scanned:
 * - On the second em-dash of a sentence, trailing whitespace before it is removed, then
 *   - if the text of the sentence up to that em-dash contains a comma, the em-dash becomes
 *     a sentence break (". ") and the next non-whitespace character is uppercased;
 *   - otherwise the em-dash becomes ", ".
 *   Whitespace following the em-dash is skipped.
 *
 * Afterwards the second comma of each sentence is replaced with an em-dash
 * (see [replaceSecondCommaWithEmDashInSentences]).
 */
fun String.adjustRepeatedClausesInSentences(): String {
    val firstDash = this.indexOf('—')
    // With fewer than two em-dashes in the whole string, the scan is skipped and only the comma
    // pass runs.
    if (firstDash == -1 || this.indexOf('—', firstDash + 1) == -1) {
        return replaceSecondCommaWithEmDashInSentences()
    }

    val result = StringBuilder(length)
    var i = 0
    var emDashCount = 0
    var sentenceBreakPending = false
    var sentenceStart = 0          // where the current sentence starts (in original string)

    while (i < length) {
        val c = this[i]

        // Short-circuiting means only em-dashes are counted, per sentence. Only the second is
        // rewritten; a third or later one is copied unchanged.
        if (c == '—' && ++emDashCount == 2) {
            // This tests the original text, not the partly rewritten result.
            val sentenceText = this.substring(sentenceStart, i)

            // Remove trailing whitespace before adding punctuation
            while (result.isNotEmpty() && result.last().isWhitespace()) {
                result.deleteCharAt(result.lastIndex)
            }

            // Example: "Rain — heavy, cold — then clear." becomes "Rain — heavy, cold. Then
            // clear."
            if (sentenceText.contains(',')) {
                // Split into a new sentence at this em-dash
                result.append(". ")
                sentenceStart = i + 1
                emDashCount = 0
                sentenceBreakPending = true   // ensure next char is uppercased
            } else {
                result.append(", ")
            }

            // Skip the em-dash and any whitespace after it
            do {
                i++
            } while (i < length && this[i].isWhitespace())
            continue
        }

        // Uppercase the first non-whitespace character after a split
        if (sentenceBreakPending && !c.isWhitespace()) {
            result.append(c.uppercaseChar())
            sentenceBreakPending = false
        } else {
            result.append(c)
        }

        if (c == '!' || c == '.' || c == '?') {
            sentenceStart = i + 1
            emDashCount = 0
        }
        i++
    }

    // The comma pass leaves alone any sentence that still contains an em-dash, such as the first
    // one kept above.
    return result.toString().replaceSecondCommaWithEmDashInSentences()
}

/**
 * Within each sentence (ending at '.', '!' or '?', or at the end of the string),
 * replaces the second comma with " — " unless the sentence already contains an em-dash.
 */
private fun String.replaceSecondCommaWithEmDashInSentences(): String {
    val result = StringBuilder(length)
    var sentenceStart = 0

    while (sentenceStart < length) {
        val terminator = indexOfFirstFrom(sentenceStart) { c -> c == '.' || c == '!' || c == '?' }
        // The sentence includes its terminator. An unterminated tail runs to the end of the
        // string.
        val sentenceEnd = if (terminator == -1) length else terminator + 1
        val sentence = substring(sentenceStart, sentenceEnd)

        val firstComma = sentence.indexOf(',')
        val secondComma = if (firstComma == -1) -1 else sentence.indexOf(',', firstComma + 1)

        // Example: "Cloudy, mild, dry later." becomes "Cloudy, mild — dry later."
        if (secondComma != -1 && !sentence.contains('—')) {
            result.append(sentence.substring(0, secondComma).trimEnd())
            result.append(" — ")
            result.append(sentence.substring(secondComma + 1).trimStart())
        } else {
            result.append(sentence)
        }

        sentenceStart = sentenceEnd
    }

    return result.toString()
}

/**
 * Returns -1 when no character from startIndex onward matches.
 */
private inline fun String.indexOfFirstFrom(startIndex: Int, predicate: (Char) -> Boolean): Int {
    for (index in startIndex until length) {
        if (predicate(this[index])) return index
    }
    return -1
}
