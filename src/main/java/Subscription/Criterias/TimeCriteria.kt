/*
 * Represents a time condition as a serializable sealed hierarchy: a fixed time, a range, a named
 * timeframe, an open bound, or an Either group of alternatives. simplify sorts a criterion into a
 * coarse SimpleTimeCriteria bucket. isSelected pulls out the times that match an Anchor.
 * Anchor.elaborate goes the other way and builds a criterion from an anchor and its times. equals
 * and hashCode compare by variant and fields.
 */
package Subscription.Criterias

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import libs.HourMinute
import kotlinx.serialization.Serializable

@Serializable
sealed class TimeCriteria {
    @Serializable
    class At (val time: HourMinute) : TimeCriteria()
    @Serializable
    class Between (val start: HourMinute, val end: HourMinute) : TimeCriteria()
    @Serializable
    class During (val timeframe: Timeframe) : TimeCriteria()
    @Serializable
    class Before (val time: HourMinute) : TimeCriteria()
    @Serializable
    class After (val time: HourMinute) : TimeCriteria()
    @Serializable
    class Either(val criterias: List<TimeCriteria>) : TimeCriteria() {
        constructor(vararg criterias: TimeCriteria) : this(criterias.toList())
    }
    /**
     * An Either with no children yields ANYTIME. Only the first child's type counts, so
     * Either(During(LIGHT)) gives TIMEFRAME rather than DAYTIME.
     */
    fun simplify(): SimpleTimeCriteria = when (this) {
        is At -> SimpleTimeCriteria.SPECIFIC_TIME
        is Before -> SimpleTimeCriteria.SPECIFIC_TIME
        is After -> SimpleTimeCriteria.SPECIFIC_TIME
        is Between -> SimpleTimeCriteria.SPECIFIC_TIME
        is During -> when(this.timeframe) {
            Timeframe.LIGHT -> SimpleTimeCriteria.DAYTIME
            Timeframe.DARK -> SimpleTimeCriteria.NIGHTTIME
            else -> SimpleTimeCriteria.TIMEFRAME
        }
        // An Either is classified by its first criteria
        is Either -> criterias.firstOrNull()
            ?.let { if (it is During) SimpleTimeCriteria.TIMEFRAME else SimpleTimeCriteria.SPECIFIC_TIME }
            ?: SimpleTimeCriteria.ANYTIME
    }

    /**
     * Returns (time, null) for single-time variants and (start, end) for Between. It returns null
     * when the variant does not match mode, and During always gives null.
     */
    fun isSelected(mode: Anchor): Pair<HourMinute?, HourMinute?>? = when(this) {
        is At -> mode.takeIf { it == Anchor.AT }?.let { Pair(time, null) }
        is Between -> mode.takeIf { it == Anchor.BETWEEN }?.let { Pair(start, end) }
        is Before -> mode.takeIf { it == Anchor.BEFORE }?.let { Pair(time, null) }
        is After -> mode.takeIf { it == Anchor.AFTER }?.let { Pair(time, null) }
        is During -> null
        is Either -> run {
            // The search stops at the first child that is a timeframe or another group
            for (criteria in criterias) {
                // Children are checked in list order. With Either(At(t1), During(x), Before(t2))
                // and mode BEFORE, the result is null because During is reached before Before.
                when (criteria) {
                    is After -> if (mode == Anchor.AFTER) return@run Pair(criteria.time, null)
                    is At -> if (mode == Anchor.AT) return@run Pair(criteria.time, null)
                    is Before -> if (mode == Anchor.BEFORE) return@run Pair(criteria.time, null)
                    is Between -> if (mode == Anchor.BETWEEN) return@run Pair(criteria.start, criteria.end)
                    else -> return@run null
                }
            }
            null
        }
    }

    /**
     * Recurses, so timeframes inside nested Either groups are found too.
     */
    fun isDuring(timeframe: Timeframe): Boolean = when(this) {
        is Either -> this.criterias.any { it.isDuring(timeframe) }
        is During -> this.timeframe == timeframe
        else -> false
    }
    enum class Anchor {
        BEFORE,
        AT,
        AFTER,
        BETWEEN;
        /**
         * BETWEEN returns null when time2 is missing, and the other anchors ignore time2.
         */
        fun elaborate(time1: HourMinute, time2: HourMinute? = null): TimeCriteria? = when(this) {
            BEFORE -> Before(time1)
            BETWEEN -> time2?.let{Between(time1, it)}
            AFTER -> After(time1)
            AT -> At(time1)
        }
    }

    /**
     * The subclasses are plain classes, so without this override equality would be by identity.
     * Either compares its lists in order, so the same children in a different order are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeCriteria) return false

        return when (this) {
            is At -> other is At && time == other.time
            is Between -> other is Between && start == other.start && end == other.end
            is During -> other is During && timeframe == other.timeframe
            is Before -> other is Before && time == other.time
            is After -> other is After && time == other.time
            is Either -> other is Either && criterias == other.criterias
        }
    }

    /**
     * At and Before with the same time share a hash. That is allowed, since equals still tells
     * them apart.
     */
    override fun hashCode(): Int = when (this) {
        is At -> time.hashCode()
        is Between -> 31 * start.hashCode() + end.hashCode()
        is During -> timeframe.hashCode()
        is Before -> time.hashCode()
        is After -> time.hashCode()
        is Either -> criterias.hashCode()
    }
}
