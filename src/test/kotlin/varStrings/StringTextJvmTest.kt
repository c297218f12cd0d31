/*
 * Pins the string helpers that shape forecast text: casing, sentence endings, joining clauses with
 * a divider, key parts joined by underscores, trimming numbers and the order of Timeframe values.
 * Runs in the plain JVM category, with no Android context.
 */
package varStrings

import com.zenletia.zenletia.android.PlainJvm
import libs.Enums.StringDivider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe

@Category(PlainJvm::class)
class StringTextJvmTest {
    @Test
    fun casingAndSentences() {
        assertEquals("Light rain", "LIGHT RAIN".upperFirst())
        // With false, only the first letter is raised and the rest kept, so "PM" survives, whereas
        // the default call lowers the rest ("LIGHT RAIN" becomes "Light rain").
        assertEquals("Rain at 2 PM", "rain at 2 PM".upperFirst(false))
        assertEquals("Monday, 3 March", "monday, 3 march".upperFirstLetterEveryWord())
        assertEquals("Rain later.", "rain later".makeSentence())
        assertEquals("Storms!", "storms!".makeSentence())
        // Blank input gives an empty string rather than a lone period.
        assertEquals("", "  ".makeSentence())
    }

    @Test
    fun combiningClauses() {
        // The first clause's period and the added clause's period are dropped before joining, so
        // "Rain." and "heavy at times." join as "Rain, heavy at times" or "Rain (heavy at times)".
        assertEquals("Rain, heavy at times", "Rain.".combine("heavy at times", StringDivider.COMMA))
        assertEquals("Rain (heavy at times)", "Rain".combine("heavy at times.", StringDivider.BRACKET))
        assertEquals("Rain. Dry later", "Rain".combine("dry later", StringDivider.PERIOD))
        // The literal text "null" counts as nothing to add.
        assertEquals("Rain", "Rain".combine("null", StringDivider.COMMA))
        assertEquals("Cloudy windy", "Cloudy".append("windy"))
        assertEquals("Cloudy", "Cloudy".append("windy", condition = false))
    }

    @Test
    fun keyPartsAndNumbers() {
        // LEADING puts the underscore after the word ("next_"), TRAILING before it ("_distant"),
        // and a false condition gives an empty string, not the bare word.
        assertEquals("next_", "next".addIf(true, Edge.LEADING))
        assertEquals("_distant", addIf("distant", true, Edge.TRAILING))
        assertEquals("", "weekend".addIf(false, Edge.TRAILING))
        // Only a zero standing alone before the point is dropped; "10.4" keeps its digits.
        assertEquals(".4 mm", "0.4 mm".removeLeadingZero())
        assertEquals("10.4", "10.4".removeLeadingZero())
        assertEquals(" km/h", "5 km/h".getNumericSuffix())
        // A string that is all number has no suffix and gives null.
        assertNull("12".getNumericSuffix())
        assertEquals("BK", "::BK".substringAfterLast(":"))
        assertTrue(null.isNull())
        assertFalse("0".isNull())
    }

    @Test
    fun timeframesFollowTheOrderOfTheDay() {
        assertTrue(Timeframe.MORNING.isAfter(Timeframe.OVERNIGHT))
        assertTrue(Timeframe.AFTERNOON.isBefore(Timeframe.EVENING))
        assertFalse(Timeframe.LIGHT.isAfter(Timeframe.OVERNIGHT))
        // The day's timeframes start with neither MORNING nor EVENING.
        assertFalse(Timeframe.all.first() == Timeframe.MORNING || Timeframe.all.first() == Timeframe.EVENING)
    }
}
