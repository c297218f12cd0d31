package Series

import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Props.Point.TimePoint

/**
 * A stretch of one condition within a series: when it starts and ends, how many steps came before
 * it, how far it extends, and how often it occurs in each timeframe.
 */
abstract class Event {
    abstract var condition: Condition
    abstract val priorInterval: Int
    abstract var extend: Int?
    abstract var starts: TimePoint?
    abstract var ends: TimePoint?
    abstract var timeframes: MutableMap<Timeframe, Occurrence>
}
