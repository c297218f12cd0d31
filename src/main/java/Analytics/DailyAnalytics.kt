package Analytics

import Cast.Day.DayCast
import Props.Endpoint
import Props.Levels.LevelCounter
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import libs.Enums.Extrema
import libs.Enums.Fidelity
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.Point

/**
 * Measures the endpoints over a list of casts: extremes, the earliest noteworthy value, the
 * streaks along which a value keeps rising or falling, and how often each level occurs. Day casts
 * are read at [extrema] (their maximum or minimum of the day); hour and minute casts at their own
 * value.
 */
@Serializable
class DailyAnalytics(
    val extrema: Extrema,
    val fidelity: Fidelity,
    val endpoints: Array<Endpoint>,
    val timeframes: Array<Timeframe>,
    val forecast: List<BaseCast>
) {
    /**
     * Streaks per endpoint in time order. Only endpoints with at least one streak have an entry.
     */
    @Transient
    val streaks: Map<Endpoint, List<Streak>> = endpoints.associateWith { streaksOf(it) }.filterValues { it.isNotEmpty() }

    /**
     * Level counters per endpoint, in order of first appearance, each with its occurrence over the
     * whole forecast. Only endpoints with a level on some cast have an entry.
     */
    @Transient
    val levels: Map<Endpoint, List<LevelCounter>> = endpoints.associateWith { levelsOf(it) }.filterValues { it.isNotEmpty() }

    /**
     * The highest value of the endpoint; on a tie the earliest.
     */
    fun max(endpoint: Endpoint): MeasurementPoint? = measurements(endpoint).maxByOrNull { it.point.dec }

    /**
     * The lowest value of the endpoint that is at least [threshold]; on a tie the earliest. With a
     * threshold of 0.001, for example, dry casts are left out of a precipitation minimum.
     */
    fun min(endpoint: Endpoint, threshold: Double? = null): MeasurementPoint? =
        measurements(endpoint).filter { threshold == null || it.point.dec >= threshold }.minByOrNull { it.point.dec }

    /**
     * The first value whose level is noteworthy, positively or negatively, for the endpoint.
     */
    fun earliestNoteworthy(endpoint: Endpoint): MeasurementPoint? = measurements(endpoint).firstOrNull { measurement ->
        measurement.point.level?.let { it.isPositiveNoteworthy(endpoint) || it.isNegativeNoteworthy(endpoint) } == true
    }

    fun firstStreak(endpoint: Endpoint): Streak? = streaks[endpoint]?.firstOrNull()

    private fun pointOf(cast: BaseCast, endpoint: Endpoint): Point? =
        if (cast is DayCast) cast[endpoint, extrema] else cast.get(endpoint)

    private fun measurements(endpoint: Endpoint): List<MeasurementPoint> =
        forecast.mapNotNull { cast -> pointOf(cast, endpoint)?.let { MeasurementPoint(it, cast.time) } }

    /**
     * A streak is a run of strictly rising or strictly falling values over consecutive casts. A
     * cast without a value or with an unchanged value ends it. At low fidelity a streak needs three
     * values, at high fidelity two.
     */
    private fun streaksOf(endpoint: Endpoint): List<Streak> {
        val minLength = if (fidelity == Fidelity.LO) 3 else 2
        val result = mutableListOf<Streak>()
        var run = mutableListOf<MeasurementPoint>()
        var direction = 0

        fun close() {
            if (run.size >= minLength) result.add(Streak(run.first(), run.last()))
        }

        for (cast in forecast) {
            val point = pointOf(cast, endpoint)
            if (point == null) {
                close(); run = mutableListOf(); direction = 0
                continue
            }
            val measurement = MeasurementPoint(point, cast.time)
            val previous = run.lastOrNull()
            val step = previous?.let { point.dec.compareTo(it.point.dec) } ?: 0
            when {
                previous == null -> run.add(measurement)
                step != 0 && (direction == 0 || step == direction) -> {
                    direction = step
                    run.add(measurement)
                }
                else -> {
                    close()
                    // A reversal starts the next run from the turning point.
                    run = mutableListOf(previous, measurement)
                    direction = step
                    if (step == 0) run = mutableListOf(measurement)
                }
            }
        }
        close()
        return result
    }

    private fun levelsOf(endpoint: Endpoint): List<LevelCounter> {
        val counters = mutableListOf<LevelCounter>()
        forecast.forEach { cast ->
            pointOf(cast, endpoint)?.level?.let { level ->
                val counter = counters.firstOrNull { it.level == level } ?: LevelCounter(level, 0).also { counters.add(it) }
                counter.count += 1
                counter.times.add(cast.time)
            }
        }
        counters.forEach { it.setOccurrence(forecast.size) }
        return counters
    }
}
