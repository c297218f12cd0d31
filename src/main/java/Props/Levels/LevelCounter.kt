/*
 * Holds a level, its count and recorded time points; occurrence stays unset until setOccurrence
 * runs.
 */
package Props.Levels

import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.serialization.Serializable

@Serializable
data class LevelCounter(
    val level: Level,
    var count: Int,
    var times: MutableList<TimePoint> = mutableListOf()
) {
    lateinit var occurrence: Occurrence
    /**
     * Throws NoSuchElementException when times is empty.
     */
    val first: TimePoint
        get() = times.first()

    fun setOccurrence(total: Int) {
        this.occurrence = Occurrence.get(count, total)
    }
}
