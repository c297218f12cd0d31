package Series.Precip

import Attributes.Conditions.Frequency
import Attributes.Time.RichTimespan

import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

import libs.Extensions.hours

/**
 * Counts and calculates occurrence, frequency of precipitation events
 */
@Serializable
data class PKindCounter (
    val kind: PKind,
    var totalTime: Int = 0,
    var timespans: MutableList<RichTimespan> = mutableListOf()
) {

    /**
     * Unset until lateinit(scope) runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var occurrence: Occurrence
    lateinit var frequency: Frequency

    /**
     * Throws NoSuchElementException when timespans is empty; the same holds for start.
     */
    val end : LocalDateTime
        get() = timespans.last().end.datetime

    val start : LocalDateTime
        get() = timespans.first().start.datetime

    /**
     * Calculates occurrence and frequency
     *
     * @param scope how many hours spanned by the interval
     */
    fun lateinit(scope: Int) {
        // Occurrence depends on totalTime and frequency on span gaps and extent; both also take
        // scope.
        determineOccurrence(scope)
        evaluateFrequency(scope)
    }

    /**
     * Calculates occurrence
     *
     * @param scope how many hours spanned by the interval
     */
    private fun determineOccurrence(scope: Int) {
        this.occurrence = Occurrence.get(totalTime, scope)
    }

    /**
     * Calculates frequency
     *
     * @param scope how many hours spanned by the interval
     */
    private fun evaluateFrequency(scope: Int) {
        this.frequency = Frequency.determine(timeBetweenSpansAndTotal(), scope)
    }

    /**
     * @return pair of total time in between spans and from first span to last
     */
    private fun timeBetweenSpansAndTotal(): Pair<Int, Int> {

        var timeBetweenTimespans = 0
        var lastSpanEnd: LocalDateTime? = null

        for (timespan: RichTimespan in this.timespans) {
            if (lastSpanEnd != null) {
                // Sums the gaps between neighbouring spans in list order, e.g. spans 0–2h and 5–6h
                // give 3.
                timeBetweenTimespans += timespan.start.datetime.hours(lastSpanEnd).toInt()
            }
            lastSpanEnd = timespan.end.datetime
        }

        // The second value runs to the last span's start, so for 0–2h and 5–6h it is 5.
        return Pair(
            timeBetweenTimespans,
            timespans.first().start.datetime.hours(timespans.last().start.datetime).toInt()
        )

    }

}
