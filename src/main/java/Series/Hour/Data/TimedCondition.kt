package Series.Hour.Data

import Attributes.Conditions.Mergeable

import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Attributes.Time.Timeframe.isDaytime
import zenletia.zenletia.Attributes.Time.Timeframe.isNighttime
import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.serialization.Serializable

@Serializable
class TimedCondition(
    var condition: Condition,
    var numHours: Int,
    /**
     * Broken down by Timeframes
     */
    var timeframes: LinkedHashMap<Timeframe, Occurrence>,
    var timeframesTotals: LinkedHashMap<Timeframe, Int>,
    var firstHour: TimePoint,
    var lastHour: TimePoint,
) {
    /**
     * Throws NoSuchElementException when timeframes is empty.
     */
    val firstTimeframe: Timeframe
        get() = this.timeframes.entries.first().key

    /**
     * Such as if "SOME" morning and then "MOSTLY" afternoon
     */
    val firstPrevalentTimeframe: Timeframe?
        get() {
            // Uses map insertion order, unlike prevalentTimeframe, which sorts.
            this.timeframes.entries.forEach {
                if (it.value.isPrevalent()) {
                    return it.key
                }
            }
            return null
        }

    /**
     * Like [firstTimeframe], but ignores overnight.
     */
    val firstTimeframeAfterSunrise: Timeframe?
        get() {
            val first = this.timeframes.entries.firstOrNull() ?: return null
            // Skip overnight, since the sun won't be out.
            if (first.key == Timeframe.OVERNIGHT) {
                // When OVERNIGHT is the only entry, there is no daylight timeframe to return.
                return if (timeframes.size > 1) this.timeframes.entries.elementAtOrNull(1)?.key
                else null
            }
            return timeframes.entries.elementAtOrNull(0)?.key
        }

    val lastTimeframe: Timeframe
        get() = this.timeframes.entries.elementAt(numTimeframes - 1).key

    val numTimeframes: Int
        get() = this.timeframes.size

    val prevalentTimeframe: Timeframe?
        get() {
            // TODO: Should consolidate this into only one place -- conditions SHOULD already be in-order.
            val ordered = this.timeframes.entries.sortedBy { it.key }.associate { it.key to it.value }
            // Only occurrences where isSome holds take part, in Timeframe sort order rather than
            // map order.
            val occurring = ordered.filter { it.value.isSome() }

            var previous: Occurrence? = null
            // Returns on the second occurring timeframe, so only the first two are compared. A
            // single occurring timeframe gives null.
            occurring.entries.forEach {
                if (previous == null) {
                    previous = it.value
                    return@forEach
                }

                /**
                 * e.g. if previous is "MOSTLY" and current is "SOME", the most prevalent is previous; we've now found the most prevalent.
                 * e.g. if previous is "SOME" and current is "SOME", the most prevalent is current.
                 *  Changing the timeframe while it is SOME doesn't matter, as the only frame that matters to us is the most prevalent
                 *  (e.g. the prevalent frame is morning if "SOME morning and then SOME afternoon")
                 */
                if (previous!!.ordinal > it.value.ordinal) {
                    return occurring.keys.first()
                } else if (previous!!.ordinal == it.value.ordinal) {
                    return if (it.key.priority > occurring.keys.first().priority) it.key else occurring.keys.first()
                }
                // else, previous is less important than it.value

                return null
            }

            return null
        }

    /**
     * I.e. the kind of OverallWeather icon to show.
     */
    val prevalentTimeOfDay: Timeframe
        get() {
            val prevalentFrames = this.prevalentTimeframes
            // A tie, including no prevalent timeframes at all, gives LIGHT.
            return if (prevalentFrames.count { it.isNighttime() } > prevalentFrames.count { it.isDaytime() }) Timeframe.DARK else Timeframe.LIGHT
        }

    /**
     * Timeframes the condition occurs during where the occurrence is prevalent.
     */
    val prevalentTimeframes: List<Timeframe>
        get() = this.timeframes.entries.filter { it.value.isPrevalent() }.map { it.key }

    /**
     * Defaults copy both maps, so the maps of the copy and the original can change without
     * affecting each other.
     */
    fun copy(
        condition: Condition = this.condition,
        numHours: Int = this.numHours,
        timeframes: LinkedHashMap<Timeframe, Occurrence> = LinkedHashMap(this.timeframes),
        firstHour: TimePoint = this.firstHour,
        lastHour: TimePoint = this.lastHour,
        timeframesTotals: LinkedHashMap<Timeframe, Int> = LinkedHashMap(this.timeframesTotals),
    ): TimedCondition {
        // Arguments follow the constructor's order, which differs from this method's parameter
        // order.
        return TimedCondition(condition, numHours, timeframes, timeframesTotals, firstHour, lastHour)
    }

    /**
     * Timeframes missing from timeframesTotals add 0, and a repeated timeframe is counted each
     * time.
     */
    fun numHours(vararg timeframes: Timeframe): Int {
        return timeframes.fold(0) { acc, it ->
            if (it in this.timeframesTotals.keys) {
                acc + this.timeframesTotals[it]!!
            } else {
                acc
            }
        }
    }

    /**
     * True only when every given timeframe is present, and also for an empty argument list.
     */
    fun occurs(vararg timeframes: Timeframe): Boolean {
        var count = 0
        timeframes.forEach { if (it in this.timeframes.keys) count++ }
        return timeframes.size == count
    }

    fun doesOccurMostIn(vararg timeframes: Timeframe): Boolean {
        // False when there is no prevalent timeframe.
        return if (this.prevalentTimeframe != null) this.prevalentTimeframe!! in timeframes else false
    }

    companion object {
        /**
         * Merges the TimedConditions sharing the selected one's macro condition into a single TimedCondition.
         */
        fun merge(
            conditions: List<TimedCondition>,
            timeframes: List<Pair<Timeframe, Int>>
        ): TimedCondition? {
            if (conditions.isEmpty()) return null

            val mostKnown = conditions.minWithOrNull(
                compareByDescending<TimedCondition> { it.numHours }.thenByDescending { it.numTimeframes }
            )

            if (mostKnown == null) return null

            // Identity comparison leaves out only the chosen instance itself, so an equal but
            // separate entry with the same macro is still merged in.
            val similars = conditions.filter { it !== mostKnown && it.condition.macro == mostKnown.condition.macro }

            // Nothing is merged when there are no matches or the condition is not Mergeable, so
            // the chosen entry is returned unchanged.
            if (similars.isEmpty() || mostKnown.condition !is Mergeable) {
                return mostKnown
            }

            // A merge that yields nothing keeps the condition merged so far
            val mergedCondition = similars.fold(mostKnown.condition) { acc: Condition, it: TimedCondition -> (acc + it.condition) ?: acc }

            val newNumHours = similars.fold(mostKnown.numHours) { acc: Int, it: TimedCondition -> acc + it.numHours }

            val newTimeframeOccurrences = LinkedHashMap<Timeframe, Occurrence>()
            val newTimeframesTotal = LinkedHashMap<Timeframe, Int>()
            // Seeded with the chosen entry's totals so its timeframes keep their order. Timeframes
            // seen only in matching entries are appended after them. E.g. MORNING 2 plus a match
            // with MORNING 3 and AFTERNOON 1 gives MORNING 5, AFTERNOON 1.
            newTimeframesTotal.putAll(mostKnown.timeframesTotals)

            similars.forEach {
                it.timeframesTotals.forEach { (timeframe, value) ->
                    if (timeframe in newTimeframesTotal) {
                        newTimeframesTotal[timeframe] = newTimeframesTotal[timeframe]!! + value
                    } else {
                        newTimeframesTotal[timeframe] = value
                    }
                }
            }

            // Every merged timeframe must appear in the timeframes list, or first() throws
            // NoSuchElementException.
            newTimeframesTotal.forEach {
                newTimeframeOccurrences[it.key] = Occurrence.get(
                    it.value,
                    timeframes.first { (timeframe, _) -> timeframe == it.key }.second
                )
            }

            // firstHour and lastHour stay those of the chosen entry.
            return mostKnown.copy(
                condition = mergedCondition,
                numHours = newNumHours,
                timeframes = newTimeframeOccurrences,
                timeframesTotals = newTimeframesTotal
            )
        }
    }
}
