package Series.Precip

import Attributes.Conditions.Frequency
import Attributes.Time.RichTimespan

import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

import libs.Extensions.hours

/**
 * Counts the total time and the time spans of precipitation of a given [PIntensity] and [PKind].
 */
@Serializable
data class PIntensityCounter (
    val intensity: PIntensity,
    val kind: PKind,
    var totalTime: Int = 0,
    var timespans: MutableList<RichTimespan> = mutableListOf()
) {

    /**
     * Unset until lateinit(scope) runs, and reading it earlier throws. It is not a constructor
     * property, so data-class equals and copy ignore it.
     */
    lateinit var occurrence: Occurrence

    lateinit var frequency: Frequency

    val end get() = timespans.last().end.datetime

    val start get() = timespans.first().start.datetime

    fun lateinit(scope: Int) {
        determineOccurrence(scope)
        evaluateFrequency(scope)
    }

    private fun determineOccurrence(scope: Int) {
        occurrence = Occurrence[totalTime, scope]
    }

    private fun evaluateFrequency(scope: Int) {
        frequency = Frequency.determine(timeBetweenSpansAndTotal(), scope)
    }

    /**
     * Hours between consecutive spans, paired with the hours from the first span's start to the last span's start.
     */
    private fun timeBetweenSpansAndTotal(): Pair<Int, Int> {

        var last: LocalDateTime? = null
        var time = 0

        // Sums the gaps from each span's end to the next span's start, so the first span adds
        // nothing.
        timespans.forEach { span ->
            last?.let {
                time += span.start.datetime.hours(it).toInt()
            }
            last = span.end.datetime
        }
        // Needs at least one span, because first() and last() throw on an empty list.
        return time to timespans.first().start.datetime.hours(timespans.last().start.datetime).toInt()
    }

}
