/*
 * Summarizes a span of hourly forecast data, from index firstHour to index lastHour inclusive,
 * within the shared `Forecast.shared.hourly.hours` list, along with the alerts and counters stored
 * for that span. Most query methods walk that index range on the shared forecast and skip hours by
 * comparing `time.hr` against the given TimePoints. They tally each hour's condition or macro into
 * counters and sort the counters by count, highest first. Prevalence is judged by passing a count
 * and a window length to `Occurrence.get` and comparing the result with `MORE_THAN_HALF`. Stored
 * lists such as `macros`, `micros`, `topMa` and `topMi` are only read here, so callers must fill
 * them before calling the summary checks at the end.
 */
package Series.Hour.Data

import Attributes.Conditions.ConditionCounter
import Attributes.Conditions.MacroCounter

import Props.Endpoint
import Props.Levels.Level
import Props.Levels.LevelCounter

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Alert.Alert
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.serialization.Serializable

import libs.Extensions.hoursBetween

@Serializable
class TimeRange(
    var timeframe: Timeframe,
    var firstHour: Int,
    var lastHour: Int,
    var airs: MutableList<Air> = mutableListOf(),
    var alerts: MutableList<Alert> = mutableListOf(),
    var macros: MutableList<MacroCounter> = mutableListOf(),
    var micros: MutableList<ConditionCounter> = mutableListOf(),
    var macrosPriority: MutableList<MacroCounter> = mutableListOf(),
    var microsPriority: MutableList<ConditionCounter> = mutableListOf(),
    var sequenceMi: LinkedHashMap<Condition, TimePoint> = linkedMapOf(),
    var sequenceMa: LinkedHashMap<Macro, TimePoint> = linkedMapOf(),
    var topMa: List<MacroCounter> = listOf(),
    var topMi: List<ConditionCounter> = listOf(),
    var topMaPriority: List<MacroCounter> = listOf(),
    var topMiPriority: List<ConditionCounter> = listOf(),
) {
    /**
     * Hour indices are inclusive at both ends, so firstHour 3 and lastHour 8 give 6; if lastHour
     * is below firstHour the result is zero or negative.
     */
    val covers: Int get() = lastHour - firstHour + 1
    /**
     * The returned index is the alert's position in the whole `alerts` list, not among
     * precipitation alerts only; for example, alerts [storm, precip] give index 1. Relies on
     * `precip` being non-null on any alert flagged `isPrecip`.
     */
    fun getFirstPrecip(): Pair<Precipitation, Int>? {
        if (alerts.filter { it.isPrecip }.size > 0) {
            val index = alerts.indexOfFirst { it.isPrecip }
            val precip = alerts.filter { it.isPrecip }[0].precip!!
            return Pair(precip, index)
        } else {
            return null
        }
    }
    /**
     * Measures from the time of the first precipitation alert in list order to the shared "now",
     * using the `hoursBetween` extension truncated to Int; returns null when no alert is a
     * precipitation alert.
     */
    fun getPrecipIn(): Int? {
        if (alerts.filter { it.isPrecip }.size > 0) {
            val startDate = alerts.filter { it.isPrecip }[0].time.datetime
            val nowDate = Forecast.shared.time.now.datetime
            return startDate.hoursBetween(nowDate).toInt()
        } else {
            return null
        }
    }
    /**
     * Same as getPrecipIn, but uses the first alert flagged as a storm.
     */
    fun getStormIn(): Int? {
        if (alerts.filter { it.isStorm }.size > 0) {
            val startDate = alerts.filter { it.isStorm }[0].time.datetime
            val nowDate = Forecast.shared.time.now.datetime
            return startDate.hoursBetween(nowDate).toInt()
        } else {
            return null
        }
    }
    // Collects the macros tied for the highest count and, for each, the micros tied for the highest count
    fun setTop(macros: List<MacroCounter>, micros: List<ConditionCounter>): Pair<List<MacroCounter>, List<ConditionCounter>>? {
        if (macros.size == 0) return null
        val newTopMa = mutableListOf<MacroCounter>()
        val newTopMi = mutableListOf<ConditionCounter>()
        val sortMacros = macros.sortedByDescending {it.count}
        // Counts how many macros share the highest count; for example, sorted counts [5, 5, 2]
        // give 2, so two macros are taken.
        val topMaxCount = sortMacros.takeWhile { it.count == sortMacros[0].count}.size
        for (x in 0 until topMaxCount) {
            sortMacros.getOrNull(x)?.let { newTopMa.add(it) }
            val mi = micros.filter { it.condition.macro == sortMacros[x].macro }.sortedByDescending { it.count }
            // With more than one micro for this macro, takes every micro tied at the highest
            // count; otherwise takes just one.
            val topMiMaxCount = if (mi.size > 1) mi.takeWhile { it.count == mi[0].count }.size else 1
            for (y in 0 until topMiMaxCount) {
                // Rebuilds each counter with the first hour in range where its condition occurs; a
                // micro that never occurs in the range gets null and is dropped.
                firstHour(mi[y].condition)?.let { newTopMi.add(ConditionCounter(mi[y].condition, mi[y].count, it)) }
            }
        }
        // Orders by count, highest first, and breaks ties by the earliest first-occurrence hour.
        val newTopMiSorted = newTopMi.sortedWith(compareByDescending<ConditionCounter> { it.count }.thenBy { it.first?.hr })
        return Pair(newTopMa, newTopMiSorted)
    }
    /**
     * Tallies the levels of one endpoint over hours at or after `time.hr`, recording the time of
     * each hour counted. Hours with no value or no level are skipped. Since the sort is stable,
     * tied levels keep first-seen order; for example, LOW, HIGH, LOW give [LOW 2, HIGH 1].
     */
    fun allLevelsFrom(time: TimePoint, of: Endpoint): List<LevelCounter> {
        val levels = mutableListOf<LevelCounter>()
        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= time.hr) {
                hour.get(of)?.level?.let { level ->
                    val existingLevelCounter = levels.firstOrNull { it.level == level }
                    existingLevelCounter?.let {
                        it.times.add(hour.time)
                        it.count++
                    } ?: run {
                        levels.add(LevelCounter(level, 1,mutableListOf(hour.time)))
                    }
                }
            }
        }
        val sortedLevelCounts = levels.sortedByDescending { it.count }
        return sortedLevelCounts
    }
    /**
     * Counts macros over the half-open window [inclusiveStart.hr, exclusiveEnd.hr); for example,
     * 10 and 13 count hours 10, 11 and 12. Only the first condition of each hour is used.
     */
    fun allMaBetween(inclusiveStart: TimePoint, exclusiveEnd: TimePoint): List<MacroCounter> {
        val macros = mutableListOf<MacroCounter>()
        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= inclusiveStart.hr) {
                if (hour.time.hr < exclusiveEnd.hr) {
                    val macro = hour.weather.conditions.first().macro
                    val existingMacroCounter = macros.firstOrNull { it.macro == macro }
                    existingMacroCounter?.let { it.count += 1 } ?: run { macros.add(MacroCounter(macro, 1)) }
                }
            }
        }
        val macroCounters = macros.sortedByDescending { it.count }
        return macroCounters
    }
    /**
     * Same tally as allMaBetween, with no end bound.
     */
    fun allMaFrom(time: TimePoint): List<MacroCounter> {
        val macros = mutableListOf<MacroCounter>()
        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= time.hr) {
                val macro = hour.weather.conditions.first().macro
                val existingMacroCounter = macros.firstOrNull { it.macro == macro }
                existingMacroCounter?.let {it.count += 1} ?: run {macros.add(MacroCounter(macro, 1))}
            }
        }
        val macroCounters = macros.sortedByDescending { it.count }
        return macroCounters
    }
    /**
     * Same window as allMaBetween, but tallies whole conditions; two conditions share a counter
     * only when they are equal under `==`.
     */
    fun allMiBetween(inclusiveStart: TimePoint, exclusiveEnd: TimePoint): List<ConditionCounter> {
        val conditions = mutableListOf<ConditionCounter>()
        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= inclusiveStart.hr) {
                if (hour.time.hr < exclusiveEnd.hr) {
                    val condition = hour.weather.conditions.first()
                    val micro = conditions.firstOrNull { it.condition == condition }
                    micro?.let { it.count += 1 } ?: run { conditions.add(ConditionCounter(condition, 1)) }
                }
            }
        }
        val conditionCounters = conditions.sortedByDescending { it.count }
        return conditionCounters
    }
    /**
     * Tallies whole conditions from `time.hr` on, with no end bound.
     */
    fun allMiFrom(time: TimePoint): List<ConditionCounter> {
        val conditions = mutableListOf<ConditionCounter>()
        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= time.hr) {
                val condition = hour.weather.conditions.first()
                val micro = conditions.firstOrNull { it.condition == condition }
                micro?.let { it.count += 1 } ?: run {conditions.add(ConditionCounter(condition, 1))}
            }
        }
        val conditionCounters = conditions.sortedByDescending { it.count }
        return conditionCounters
    }
    /**
     * Returns the time of the earliest hour in range whose weather matches the condition. Uses
     * `getOrNull`, so an index past the end of the hours list is skipped instead of read.
     */
    fun firstHour(condition: Condition): TimePoint? {
        for (x in firstHour..lastHour) {
            if (Forecast.shared.hourly.hours.getOrNull(x)?.weather?.isCondition(condition) == true) {
                return Forecast.shared.hourly.hours[x].time
            }
        }
        return null
    }
    /**
     * Returns the time of the earliest hour in range whose endpoint is at the given level, or null
     * if none is.
     */
    fun firstHour(endpoint: Endpoint, level: Level): TimePoint? {
        for (x in firstHour..lastHour) {
            if (Forecast.shared.hourly.hours[x].isLevel(endpoint,level)) {
                return Forecast.shared.hourly.hours[x].time
            }
        }
        return null
    }
    /**
     * Unlike the tallying methods, this matches a macro against any condition of the hour, not
     * just the first.
     */
    fun firstHour(macro: Macro): TimePoint? {
        for (x in firstHour..lastHour) {
            if (Forecast.shared.hourly.hours[x].weather.conditions.any { it.macro == macro }) {
                return Forecast.shared.hourly.hours[x].time
            }
        }
        return null
    }
    /**
     * Keeps overwriting `final` on each match, so it returns the latest matching hour in range, or
     * null if none matches.
     */
    fun lastHour(condition: Conditional): TimePoint? {
        var final: TimePoint? = null
        for (x in firstHour..lastHour) {
            if (Forecast.shared.hourly.hours.getOrNull(x)?.weather?.isCondition(condition) == true) {
                final = Forecast.shared.hourly.hours[x].time
            }
        }
        return final
    }
    /**
     * Returns the latest hour in range whose endpoint is at the level, or null if none is.
     */
    fun lastHour(endpoint: Endpoint, level: Level): TimePoint? {
        var final: TimePoint? = null
        for (x in firstHour..lastHour) {
            if (Forecast.shared.hourly.hours[x].isLevel(endpoint,level)) {
                final = Forecast.shared.hourly.hours[x].time
            }
        }
        return final
    }
    fun mergedTopCondition(): Condition? {
        // Ranks micros by count, highest first, and breaks ties by macro in descending order.
        val top = micros.sortedWith(compareByDescending<ConditionCounter> { it.count }.thenByDescending { it.condition.macro }).take(2)
        if (top.size < 2) return null
        // The two counts are judged together against the whole span; for example, counts 4 and 3
        // over `covers` 10 pass `Occurrence.get(7, 10)`.
        if (Occurrence.get(top.sumOf { it.count }, covers) < Occurrence.MORE_THAN_HALF) return null
        val first = top[0].condition
        val second = top[1].condition
        // Since `+` binds tighter than `?:`, this tries `first + second` and falls back to `second
        // + first` only when that is null.
        return (first + second) ?: second + first
    }
    /**
     * Returns the occurrence for the first matching micro in list order. Precipitation and storm
     * conditions match by `kind` alone, while all other conditions need full equality. Returns
     * NONE when nothing matches.
     */
    fun occurrences(of: Condition): Occurrence {
        for (x in micros) {
            when (of.macro) {
                Macro.PRECIPITATION -> {
                    if (x.condition.macro == Macro.PRECIPITATION && of is Precipitation) {
                        val precip = x.condition.precipitation
                        if (precip != null) {
                            if (of.kind == precip.kind) return Occurrence.get(x.count, covers)
                        }
                    }
                }
                Macro.STORM -> {
                    if (x.condition.macro == Macro.STORM && of is Storm) {
                        val storm = x.condition.storm
                        if (storm != null) {
                            if (of.kind == storm.kind) return Occurrence.get(x.count, covers)
                        }
                    }
                }
                else -> {
                    if (of == x.condition) return Occurrence.get(x.count, covers)
                }
            }
        }
        return Occurrence.NONE
    }
    /**
     * Uses the count of the first micro with that macro rather than a sum; for example, micros
     * [light rain 3, heavy rain 2] give count 3.
     */
    fun occurrences(of: Macro): Occurrence {
        for (x in micros) {
            if (of == x.condition.macro) return Occurrence.get(x.count, covers)
        }
        return Occurrence.NONE
    }
    /**
     * Unlike allMaFrom, this reads `hour.weather.macro` and judges prevalence against `length`,
     * the number of hours counted, rather than `covers`. On a tie, the macro seen first wins.
     */
    fun topMa(from: TimePoint): MacroCounter? {
        val macros = mutableListOf<MacroCounter>()

        var length = 0
        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= from.hr) {
                val macro = hour.weather.macro
                val existingMacroCounter = macros.firstOrNull { it.macro == macro }
                existingMacroCounter?.let { it.count += 1 } ?: run { macros.add(MacroCounter(macro, 1)) }
                length += 1
            }
        }
        val conditionCounters = macros.sortedByDescending { it.count }

        return if (conditionCounters.firstOrNull()?.let { Occurrence.get(it.count,length) >= Occurrence.MORE_THAN_HALF } == true) conditionCounters.firstOrNull() else null
    }
    /**
     * Counts only hours outside the gap between till and from; for example, till 9 and from 15
     * count hours before 9 and hours from 15 on. When the flag is false, the top counter is
     * returned without the prevalence check.
     */
    fun topMi(till: TimePoint, from: TimePoint, returnIfOccurrenceHalfOrMore: Boolean = true): ConditionCounter? {
        val conditions = mutableListOf<ConditionCounter>()
        var length = 0

        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr < till.hr || hour.time.hr >= from.hr) {
                val condition = hour.weather.conditions.first()
                val counter = conditions.firstOrNull { it.condition == condition }
                counter?.let { it.count += 1 } ?: run { conditions.add(ConditionCounter(condition, 1)) }
                length += 1
            }
        }

        val conditionCounters = conditions.sortedByDescending { it.count }

        return if (returnIfOccurrenceHalfOrMore) {
            if (conditionCounters.firstOrNull()?.let { Occurrence.get(it.count, length) >= Occurrence.MORE_THAN_HALF } == true) conditionCounters.firstOrNull() else null
        } else {
            conditionCounters.firstOrNull() // any occurrence, no limit
        }
    }
    /**
     * Same tally and threshold as the two-bound topMi, but only over hours at or after `from.hr`.
     */
    fun topMi(from: TimePoint, returnIfOccurrenceHalfOrMore: Boolean = true): ConditionCounter? {
        val conditions = mutableListOf<ConditionCounter>()
        var length = 0

        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr >= from.hr) {
                val condition = hour.weather.conditions.first()
                val counter = conditions.firstOrNull { it.condition == condition }
                counter?.let { it.count += 1 } ?: run { conditions.add(ConditionCounter(condition, 1)) }
                length += 1
            }
        }

        val conditionCounters = conditions.sortedByDescending { it.count }

        return if (returnIfOccurrenceHalfOrMore) {
            if (conditionCounters.firstOrNull()?.let { Occurrence.get(it.count, length) >= Occurrence.MORE_THAN_HALF } == true) conditionCounters.firstOrNull() else null
        } else {
            conditionCounters.firstOrNull() // any occurrence, no limit
        }
    }
    /**
     * Counts only the hours before `till.hr`; prevalence is measured against that shorter window.
     */
    fun topMiFromStart(till: TimePoint, returnIfOccurrenceHalfOrMore: Boolean = true): ConditionCounter? {
        val conditions = mutableListOf<ConditionCounter>()
        var length = 0

        for (x in firstHour..lastHour) {
            val hour = Forecast.shared.hourly.hours.get(x)
            if (hour.time.hr < till.hr) {
                val condition = hour.weather.conditions.first()
                val counter = conditions.firstOrNull { it.condition == condition }
                counter?.let { it.count += 1 } ?: run { conditions.add(ConditionCounter(condition, 1)) }
                length += 1
            }
        }

        val conditionCounters = conditions.sortedByDescending { it.count }

        return if (returnIfOccurrenceHalfOrMore) {
            if (conditionCounters.firstOrNull()?.let { Occurrence.get(it.count, length) >= Occurrence.MORE_THAN_HALF } == true) conditionCounters.firstOrNull() else null
        } else {
            conditionCounters.firstOrNull() // any occurrence, no limit
        }
    }
    val anyNoteworthy: Boolean get() = alerts.size > 0
    val hasMultipleTopMacros: Boolean get() = topMa.size > 1
    val hasMultipleTopMicros: Boolean get() = topMi.size > 1
    fun isDry(): Boolean {
        // Reads the stored `macros` list rather than the forecast, so it reflects whatever
        // counters the caller supplied.
        return macros.none { it.macro == Macro.PRECIPITATION }
    }
    fun isWet(): Boolean {
        return macros.any { it.macro == Macro.PRECIPITATION }
    }
    /**
     * Tests the first entry of the stored `topMi` against the whole span; an empty `topMi` gives
     * false.
     */
    fun isTopMicroPrevalent(): Boolean = if (topMi.size > 0) Occurrence.get(topMi[0].count, covers) >= Occurrence.MORE_THAN_HALF else false
    /**
     * A span of a single hour never counts as prevalent here, because `covers` must exceed 1.
     */
    fun isTopMacroPrevalent(): Boolean  = if (topMa.isNotEmpty() && covers > 1) Occurrence.get(topMa[0].count, covers) >= Occurrence.MORE_THAN_HALF else false
}
