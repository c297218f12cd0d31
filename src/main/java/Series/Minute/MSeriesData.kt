package Series.Minute

import Analytics.DailyAnalytics
import Attributes.Conditions.Frequency
import Cast.Minute.MinuteCast
import Props.Endpoint
import Series.Precip.PEventStream
import kotlinx.serialization.Serializable
import libs.Enums.Extrema
import libs.Enums.Fidelity
import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.TimePoint

/**
 * The data of the next-hour series: the minutes of the shared forecast, their precipitation
 * events, how often it is wet, and when it starts, pauses and stops.
 */
@Serializable
class MSeriesData(val endpoints: Array<Endpoint>, val fidelity: Fidelity) {
    val forecast: List<MinuteCast> = Forecast.shared.minutely.minutes.toList()

    val analytics: DailyAnalytics = DailyAnalytics(Extrema.MAX, fidelity, endpoints, Timeframe.entries.toTypedArray(), forecast)

    val pstream: PEventStream = PEventStream(forecast)

    /**
     * The conditions of the minutes, the most frequent first.
     */
    val conditions: MutableList<Condition> = forecast.filter { it.hasWeather() }
        .flatMap { it.weather.conditions }
        .groupingBy { it }.eachCount()
        .entries.sortedByDescending { it.value }
        .map { it.key }.toMutableList()

    /**
     * The airs that hold for at least half of the minutes.
     */
    val airs: MutableList<Air> = forecast.filter { it.hasWeather() }
        .flatMap { it.weather.airs }
        .groupingBy { it }.eachCount()
        .filter { Occurrence.get(it.value, forecast.size) >= Occurrence.HALF }
        .keys.toMutableList()

    /**
     * How the wet minutes spread over the hour: dry minutes between the first and the last wet
     * one against the span from the first to the last wet one.
     */
    val precipFrequency: Frequency get() {
        val first = forecast.indexOfFirst { isWet(it) }
        if (first == -1) return Frequency.UNDETERMINED
        val last = forecast.indexOfLast { isWet(it) }
        val span = forecast.subList(first, last + 1)
        return Frequency.determine(
            from = span.count { !isWet(it) } to span.size,
            scope = forecast.size,
            totalOccurrences = forecast.count { isWet(it) },
            isScopeFidelityLo = fidelity == Fidelity.LO
        )
    }

    val firstRestart: TimePoint? get() = pstream.firstRestart

    val firstDryMinute: TimePoint? get() = forecast.firstOrNull { !isWet(it) }?.time

    val firstWetMinute: TimePoint? get() = forecast.firstOrNull { isWet(it) }?.time

    /**
     * The minute the last wet stretch gives way to a dry one; the last minute when it is wet to
     * the end (the summary reads it on every wet path); null only when no minute is wet.
     */
    val lastDryMinute: TimePoint?
        get() = forecast.indexOfLast { isWet(it) }.takeIf { it != -1 }?.let { (forecast.getOrNull(it + 1) ?: forecast[it]).time }

    /**
     * The one simplified kind of the wet minutes, or PRECIPITATION when they mix kinds.
     */
    val pkind: SimplePKind
        get() = pstream.kindCounters.map { it.kind.simplify() }.distinct().singleOrNull() ?: SimplePKind.PRECIPITATION

    fun isWet(): Boolean = forecast.any { isWet(it) }

    /**
     * True when the hour that follows the last minute has precipitation too.
     */
    fun isWetAfterSeries(): Boolean {
        val last = forecast.lastOrNull() ?: return false
        return Forecast.shared.hourly.hours.firstOrNull { it.time.datetime > last.time.datetime }
            ?.let { it.hasWeather() && it.weather.isCondition(Macro.PRECIPITATION) } == true
    }

    fun isWetInFirstMinute(): Boolean = forecast.firstOrNull()?.let { isWet(it) } == true

    fun isDryInLastMinute(): Boolean = forecast.lastOrNull()?.let { !isWet(it) } == true

    private fun isWet(minute: MinuteCast): Boolean = minute.hasWeather() && minute.weather.isCondition(Macro.PRECIPITATION)
}
