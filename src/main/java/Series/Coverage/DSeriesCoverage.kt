/*
 * Describes which daily forecast days a series covers, as one of six serializable variants, each
 * carrying the timeframes it applies to. The count and days properties both dispatch on the
 * variant. Days and Next work only from their own fields, while the other four read the shared
 * forecast's daily data, so their results follow whatever forecast is loaded at call time.
 */
package Series.Coverage

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.forecast
import kotlinx.serialization.Serializable
import libs.Extensions.isZero
import libs.Extensions.onWeekend
import libs.Extensions.weekOfYear

@Serializable sealed class DSeriesCoverage : Coverage {

    /**
     * Days counts inclusively, so first 2 and last 4 gives 3; the weekend variants are capped at
     * two matching days.
     */
    override val count get() = when (this) {
        is Days -> last - first + 1
        is Next -> length
        is NextWeek -> forecast.daily.nextWeek.size
        is NextWeekend -> forecast.daily.nextWeek
            // If there is any weekend day, there are either 1 or 2 of them
            .filter { it.time.datetime.onWeekend }.size.coerceAtMost(2)
        is Weekdays -> forecast.daily.days
            .filter { it.time.datetime.onWeekend.not() }.size
        // Only weekend days in the same week as the first forecast day are counted
        is Weekend -> forecast.daily.days.first().time.datetime.date.weekOfYear().let { firstWeek ->
            forecast.daily.days
                .filter { it.time.datetime.onWeekend && it.time.datetime.date.weekOfYear() == firstWeek }.size
                // If there is any weekend day, there are either 1 or 2 of them
                .coerceAtMost(2)
        }
    }

    /**
     * Yields forecast day indices; Next with length 5 and dropFirst 2 gives 2, 3 and 4, and a
     * dropFirst at or past length gives an empty list.
     */
    val days get() = when (this) {
        is Days -> (first..last).toList()
        is Next -> if (dropFirst > 0) (dropFirst until length).toList() else (0 until length).toList()
        is NextWeek -> when {
            // Checks count first so that an empty next week maps straight to no indices.
            count.isZero() -> listOf()
            else -> forecast.daily.nextWeek.map { it.index }
        }
        is NextWeekend -> forecast.daily.nextWeek
            .filter { it.time.datetime.onWeekend }.map { it.index }
            .take(2)
        is Weekdays -> forecast.daily.days
            .filter { it.time.datetime.onWeekend.not() }.map { it.index }
        is Weekend -> forecast.daily.currentWeek
            .filter { it.time.datetime.onWeekend }.map { it.index }
            .take(2)
    }

    /**
     * True only for the two weekend variants; Weekdays counts as false.
     */
    val isWeekend get() = this is Weekend || this is NextWeekend

    /**
     * Each branch smart-casts this, so timeframes resolves to the subclass's constructor property.
     */
    override val timeframes get() = when (this) {
        is Days -> timeframes
        is NextWeek -> timeframes
        is Next -> timeframes
        is NextWeekend -> timeframes
        is Weekdays -> timeframes
        is Weekend -> timeframes
    }

    /**
     * Both bounds are inclusive day indices, and the default timeframes list holds every Timeframe
     * entry.
     */
    @Serializable class Days(val first: Int, val last: Int, override val timeframes: List<Timeframe> = Timeframe.entries.toList()) : DSeriesCoverage()
    @Serializable class NextWeek(override val timeframes: List<Timeframe> = Timeframe.entries.toList()) : DSeriesCoverage()
    /**
     * Indices start at 0 and run up to length minus one; dropFirst trims leading indices from days
     * only.
     */
    @Serializable class Next(val length: Int, val dropFirst: Int = 0, override val timeframes: List<Timeframe> = Timeframe.entries.toList()) : DSeriesCoverage()
    @Serializable class NextWeekend(override val timeframes: List<Timeframe> = Timeframe.entries.toList()) : DSeriesCoverage()
    @Serializable class Weekdays(override val timeframes: List<Timeframe> = Timeframe.entries.toList()) : DSeriesCoverage()
    @Serializable class Weekend(override val timeframes: List<Timeframe> = Timeframe.entries.toList()) : DSeriesCoverage()
}
