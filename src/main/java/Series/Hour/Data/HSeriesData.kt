package Series.Hour.Data

import Analytics.DailyAnalytics
import Attributes.Conditions.Frequency
import Cast.Hour.HourCast
import Props.Endpoint
import Series.Coverage.HSeriesCoverage
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import libs.Enums.Extrema
import libs.Enums.Fidelity
import libs.Extensions.now
import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast

/**
 * The data of an hour series: the hours of the shared forecast that the coverage names, the
 * condition that prevails over them, the other noteworthy ones, and their analytics. Each hour
 * counts with its first (main) condition.
 */
@Serializable
class HSeriesData(val coverage: HSeriesCoverage, val endpoints: Array<Endpoint>, val fidelity: Fidelity) {
    val forecast: MutableList<HourCast> = Forecast.shared.hourly.hours.let { hours ->
        if (coverage is HSeriesCoverage.Day) hours.filter { it.time.day == coverage.dindex }
        else coverage.hours.mapNotNull { hours.getOrNull(it) }
    }.filter { it.hasWeather() }.toMutableList()

    /**
     * The time of the first hour; with no hours, the first hour the coverage names, or now.
     */
    val firstHour: LocalDateTime = forecast.firstOrNull()?.time?.datetime
        ?: Forecast.shared.hourly.hours.getOrNull(coverage.hours.firstOrNull() ?: 0)?.time?.datetime
        ?: LocalDateTime.now()

    val analytics: DailyAnalytics = DailyAnalytics(Extrema.MAX, fidelity, endpoints, Timeframe.entries.toTypedArray(), forecast)

    /**
     * The main condition that most hours have; the earliest one on a tie. Unset when there are no
     * hours.
     */
    lateinit var prevalent: TimedCondition

    /**
     * The conditions of the series, the prevalent one first, then the others by number of hours.
     */
    var conditions: MutableList<Condition> = mutableListOf()

    /**
     * The airs that hold for at least half of the hours.
     */
    var airs: MutableList<Air> = forecast.flatMap { it.weather.airs }
        .groupingBy { it }.eachCount()
        .filter { Occurrence.get(it.value, forecast.size) >= Occurrence.HALF }
        .keys.toMutableList()

    init {
        val counts = forecast.map { it.weather.conditions.first() }.groupingBy { it }.eachCount()
        counts.maxByOrNull { it.value }?.key?.let { main -> details(main)?.let { prevalent = it } }
        conditions = counts.entries.sortedByDescending { it.value }.map { it.key }.toMutableList()
    }

    val isPrevalentConditionKnown: Boolean get() = ::prevalent.isInitialized

    /**
     * Noteworthy conditions (e.g. precipitation, storm) other than the prevalent one, in order of
     * first appearance; null when there are none.
     */
    val noteworthy: List<Condition>?
        get() = forecast.flatMap { it.weather.conditions }.distinct()
            .filter { it.isNoteworthy && (!isPrevalentConditionKnown || it != prevalent.condition) }
            .takeIf { it.isNotEmpty() }

    /**
     * The macro of the main condition that most hours have.
     */
    val topMacro: Macro?
        get() = forecast.groupingBy { it.weather.conditions.first().macro }.eachCount().maxByOrNull { it.value }?.key

    /**
     * The main condition that most hours have.
     */
    val topMicro: Condition? get() = if (isPrevalentConditionKnown) prevalent.condition else null

    /**
     * The one simplified precipitation kind of the wet hours, or PRECIPITATION when they mix kinds
     * or none is wet.
     */
    val pkind: SimplePKind
        get() = forecast.mapNotNull { it.weather.getCondition(Macro.PRECIPITATION)?.precipitation?.kind?.simplify() }
            .distinct().singleOrNull() ?: SimplePKind.PRECIPITATION

    /**
     * How the hours with the macro spread over the series: hours without it between its first and
     * last hour, against the span from the first to the last.
     */
    fun frequency(of: Macro): Frequency {
        val first = forecast.indexOfFirst { it.weather.isCondition(of) }
        if (first == -1) return Frequency.UNDETERMINED
        val last = forecast.indexOfLast { it.weather.isCondition(of) }
        val span = forecast.subList(first, last + 1)
        return Frequency.determine(
            from = span.count { !it.weather.isCondition(of) } to span.size,
            scope = forecast.size,
            totalOccurrences = forecast.count { it.weather.isCondition(of) },
            isScopeFidelityLo = fidelity == Fidelity.LO
        )
    }

    /**
     * The hours that have the condition, with how often it occurs in each timeframe; null when no
     * hour has it.
     */
    fun details(condition: Condition): TimedCondition? {
        val hours = forecast.filter { it.weather.isCondition(condition) }
        if (hours.isEmpty()) return null
        val totals = LinkedHashMap<Timeframe, Int>()
        forecast.forEach { totals[it.time.macro.timeframe] = (totals[it.time.macro.timeframe] ?: 0) + 1 }
        val occurrences = LinkedHashMap<Timeframe, Occurrence>()
        hours.groupingBy { it.time.macro.timeframe }.eachCount().forEach { (timeframe, count) ->
            occurrences[timeframe] = Occurrence.get(count, totals.getValue(timeframe))
        }
        return TimedCondition(condition, hours.size, occurrences, totals, hours.first().time, hours.last().time)
    }
}
