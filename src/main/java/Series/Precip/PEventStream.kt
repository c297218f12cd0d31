package Series.Precip

import Attributes.Time.RichTimespan
import Props.Levels.PIntensity
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import libs.Enums.Extrema
import libs.Extensions.hours
import libs.Extensions.isMany
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.TimePoint

/**
 * The precipitation events of a run of casts (minutes or hours): each stretch of consecutive wet
 * casts is one [PEvent], and over all of them the kinds and intensities are counted, so that the
 * first, peak, nadir and prevalent ones can be told. Intervals and times are counted in casts, so
 * in minutes for a minutely run and in hours for an hourly one.
 *
 * The first/peak/nadir/prevalent members need at least one wet cast; on a dry run they throw.
 */
@Serializable
class PEventStream(val forecast: List<BaseCast>) {

    val events: List<PEvent> = buildEvents()

    private val intensityEvents: List<PIntensityEvent> = buildIntensityEvents()

    private val kindEvents: List<PKindEvent> = buildKindEvents()

    private val intensityCounters: List<PIntensityCounter> = intensityEvents
        .groupBy { it.intensity }
        .map { (intensity, runs) ->
            PIntensityCounter(intensity, runs.first().kind, runs.sumOf { it.interval }, runs.map { it.timespan }.toMutableList())
                .apply { lateinit(forecast.size) }
        }

    val kindCounters: List<PKindCounter> = kindEvents
        .groupBy { it.kind }
        .map { (kind, runs) ->
            PKindCounter(kind, runs.sumOf { it.interval }, runs.map { it.timespan }.toMutableList())
                .apply { lateinit(forecast.size) }
        }

    val count: Int get() = events.size

    val firstStart: TimePoint? get() = events.firstOrNull()?.starts

    /**
     * The first dry cast after the first event; null when the first event runs to the end.
     */
    val firstStop: TimePoint? get() = events.firstOrNull()?.ends

    val firstRestart: TimePoint? get() = events.getOrNull(1)?.starts

    val hoursBetweenFirstStopAndRestart: Int?
        get() {
            val stop = firstStop ?: return null
            val restart = firstRestart ?: return null
            return restart.datetime.hours(stop.datetime).toInt()
        }

    /**
     * Casts before the first wet one; the whole length when there is none.
     */
    val intervalBeforeFirst: Int get() = events.firstOrNull()?.priorInterval ?: forecast.size

    val firstTimeframe: Timeframe? get() = firstStart?.macro?.timeframe

    val firstCondition: Precipitation get() = events.first().condition as Precipitation

    val firstIntensityEvent: PIntensityEvent get() = intensityEvents.first()

    val firstIntensity: PIntensityCounter get() = intensityCounters.first { it.intensity == firstIntensityEvent.intensity }

    val firstKindEvent: PKindEvent get() = kindEvents.first()

    val firstKind: PKindCounter get() = kindCounters.first { it.kind == firstKindEvent.kind }

    /**
     * The strongest intensity; the earliest one on a tie.
     */
    val peakIntensity: PIntensityCounter get() = intensityCounters.maxBy { it.intensity.amount }

    val peakIntensityEvent: PIntensityEvent
        get() = intensityEvents.first { it.intensity == peakIntensity.intensity }.apply { extrema = Extrema.MAX }

    val peakCondition: Precipitation
        get() = precipitations().filter { it.intensity == peakIntensity.intensity }.maxBy { it.volume?.dec ?: 0.0 }

    /**
     * The weakest intensity; the earliest one on a tie.
     */
    val nadirIntensity: PIntensityCounter get() = intensityCounters.minBy { it.intensity.amount }

    val nadirIntensityEvent: PIntensityEvent
        get() = intensityEvents.first { it.intensity == nadirIntensity.intensity }.apply { extrema = Extrema.MIN }

    val nadirCondition: Precipitation
        get() = precipitations().filter { it.intensity == nadirIntensity.intensity }.minBy { it.volume?.dec ?: 0.0 }

    /**
     * The intensity that lasts longest; the earliest one on a tie.
     */
    val prevalentIntensity: PIntensityCounter get() = intensityCounters.maxBy { it.totalTime }

    /**
     * The event in which the prevalent intensity first occurs.
     */
    val prevalentIntensityEvent: PEvent
        get() = prevalentIntensity.start.let { start ->
            events.first { event -> event.starts!!.datetime <= start && (event.ends?.let { start < it.datetime } ?: true) }
        }

    /**
     * The kind that lasts longest; the earliest one on a tie.
     */
    val prevalendKind: PKindCounter get() = kindCounters.maxBy { it.totalTime }

    /**
     * The prevalent kind at the prevalent intensity, as forecast by the wettest cast that has both,
     * or built from the two when no cast has both.
     */
    val prevalentCondition: Precipitation
        get() = precipitations().filter { it.kind == prevalendKind.kind && it.intensity == prevalentIntensity.intensity }
            .maxByOrNull { it.volume?.dec ?: 0.0 }
            ?: Precipitation(prevalendKind.kind, prevalentIntensity.intensity)

    fun anyChanges(): Boolean = intensityCounters.size.isMany() || kindCounters.size.isMany()

    fun anyChangeInKind(): Boolean = kindCounters.size.isMany()

    /**
     * True when two kinds alternate, i.e. one kind falls again after another has begun.
     */
    fun doPKindsOverlap(): Boolean = kindCounters.any { a ->
        kindCounters.any { b -> a !== b && a.start < b.start && b.start < a.end }
    }

    /**
     * True when kinds of different classes fall, e.g. rain and snow.
     */
    fun isPrecipitationMixed(): Boolean = kindCounters.map { it.kind.simplify() }.distinct().size.isMany()

    /**
     * True when more than one kind of rain falls.
     */
    fun isRainMixed(): Boolean = kindCounters.count { it.kind.isRain }.isMany()

    fun isPrevalentKindInstant(): Boolean = prevalendKind.start == firstWet()

    fun isPrevalentIntensityInstant(): Boolean = prevalentIntensity.start == firstWet()

    fun isPeakIntensityPrevalent(): Boolean = peakIntensity.intensity == prevalentIntensity.intensity

    fun isPeakIntensityInstant(): Boolean = peakIntensity.start == firstWet()

    fun isNadirIntensityPrevalent(): Boolean = nadirIntensity.intensity == prevalentIntensity.intensity

    /**
     * True when the last cast is still wet, so the precipitation goes on past the run.
     */
    fun isContinuingOut(): Boolean = events.isNotEmpty() && events.last().ends == null

    /**
     * The number of intensities below (MIN) or above (MAX) the prevalent one.
     */
    fun numLevels(extrema: Extrema): Int = intensityCounters.count {
        if (extrema == Extrema.MIN) it.intensity.amount < prevalentIntensity.intensity.amount
        else it.intensity.amount > prevalentIntensity.intensity.amount
    }

    private fun firstWet(): LocalDateTime = firstStart!!.datetime

    private fun precipitationOf(cast: BaseCast): Precipitation? =
        if (cast.hasWeather()) cast.weather.getCondition(Macro.PRECIPITATION)?.precipitation else null

    private fun precipitations(): List<Precipitation> = forecast.mapNotNull { precipitationOf(it) }

    /**
     * The end of a run of casts: the time of the cast after it, or the time of its last cast at the
     * end of the forecast.
     */
    private fun endOf(lastIndex: Int): TimePoint = (forecast.getOrNull(lastIndex + 1) ?: forecast[lastIndex]).time

    /**
     * Index ranges of consecutive casts for which key gives the same non-null value.
     */
    private fun <K> runs(key: (BaseCast) -> K?): List<Pair<IntRange, K>> {
        val result = mutableListOf<Pair<IntRange, K>>()
        var start = -1
        var current: K? = null
        forecast.forEachIndexed { index, cast ->
            val value = key(cast)
            if (value != current) {
                if (current != null) result.add((start until index) to current!!)
                start = index
                current = value
            }
        }
        if (current != null) result.add((start until forecast.size) to current!!)
        return result
    }

    private fun buildEvents(): List<PEvent> {
        var previousEnd = 0
        return runs { cast -> if (precipitationOf(cast) != null) true else null }.map { (range, _) ->
            val starts = forecast[range.first].time
            val ends = forecast.getOrNull(range.last + 1)?.time
            val changelog = mutableListOf<PChange>()
            for (index in range.first + 1..range.last) {
                val previous = precipitationOf(forecast[index - 1])!!
                val current = precipitationOf(forecast[index])!!
                if (current.kind != previous.kind) changelog.add(PChange.Kind(current.kind, forecast[index].time))
                if (current.intensity != previous.intensity) {
                    changelog.add(PChange.Intensity(previous.intensity.trajectory(current.intensity), current.intensity, forecast[index].time))
                }
            }
            PEvent(
                condition = precipitationOf(forecast[range.first])!!,
                priorInterval = range.first - previousEnd,
                extend = range.last - range.first + 1,
                starts = starts,
                ends = ends,
                timeframes = timeframesOf(range),
                changelog = changelog,
                isOvernight = ends != null && ends.datetime.date != starts.datetime.date
            ).apply { lateinit(RichTimespan(starts, endOf(range.last))) }
                .also { previousEnd = range.last + 1 }
        }
    }

    /**
     * For each timeframe the run touches, how many of that timeframe's casts in the forecast are
     * in the run.
     */
    private fun timeframesOf(range: IntRange): MutableMap<Timeframe, Occurrence> {
        val totals = forecast.groupingBy { it.time.macro.timeframe }.eachCount()
        return range.map { forecast[it].time.macro.timeframe }.groupingBy { it }.eachCount()
            .mapValues { (timeframe, wet) -> Occurrence.get(wet, totals.getValue(timeframe)) }
            .toMutableMap()
    }

    private fun buildIntensityEvents(): List<PIntensityEvent> {
        var previous: PIntensity? = null
        var previousEnd = -1
        return runs { cast -> precipitationOf(cast)?.let { it.kind to it.intensity } }.map { (range, value) ->
            val (kind, intensity) = value
            // A change of intensity straight after another wet stretch records its direction.
            val trajectory = previous?.takeIf { previousEnd == range.first }?.trajectory(intensity)
            previous = intensity
            previousEnd = range.last + 1
            PIntensityEvent(kind, intensity, range.last - range.first + 1,
                RichTimespan(forecast[range.first].time, endOf(range.last)), trajectory)
        }
    }

    private fun buildKindEvents(): List<PKindEvent> =
        runs { cast -> precipitationOf(cast)?.kind }.map { (range, kind: PKind) ->
            PKindEvent(range.last - range.first + 1, kind, RichTimespan(forecast[range.first].time, endOf(range.last)))
        }
}
