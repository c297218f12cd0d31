/*
 * Tallies how often an air value falls in each weekframe, rates each tally against the day count
 * that the reference series gives for that weekframe, and records the weekframes rated prevalent;
 * setOccurrences must run before occurrence is read.
 */
package Attributes.Air

import Series.Day.DSeriesData

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Time.Weekframe

import kotlinx.serialization.Serializable

@Serializable
class AirWeekCounter(
    val air: Air,
    var count: LinkedHashMap<Weekframe, Int> = LinkedHashMap(),
    val reference: DSeriesData
) {
    //SERIALIZABLE
    lateinit var occurrence: LinkedHashMap<Weekframe, Occurrence>
    val prevalence = mutableListOf<Weekframe>()

    //==========================================================
    val totalOccurrence: Occurrence get() {
        // Rates the summed count against the reference coverage count rather than against any
        // single weekframe.
        return Occurrence.get(getTotalCount(), reference.coverage.count)
    }
    fun getTotalCount(): Int { return count.values.sum() }

    //==================================================================================================
    fun setOccurrences() {
        occurrence = linkedMapOf()
        for (weekframe in reference.weekframesDays) {
            // Weekframes without a count entry get no occurrence entry, so occurrence follows the
            // order of reference.weekframesDays.
            count.entries.find { it.key ==  weekframe.first }?.let {
                val oc = Occurrence.get(it.value, weekframe.second)
                occurrence[weekframe.first] = oc
            }
        }
        setPrevalence()
    }

    private fun setPrevalence() {
        occurrence.entries.forEach { if (it.value.isPrevalent()) prevalence.add(it.key) }
    }

}
