package Analytics.Comparison

import Analytics.DailyAnalytics
import Analytics.Pattern.Trajectory
import Cast.Day.DayCast
import Cast.Hour.HourCast
import Props.Endpoint
import Series.Day.DaySeries
import libs.Enums.Extrema
import zenletia.zenletia.Series.Hour.HourSeries
import kotlin.math.roundToInt

/**
 * How a single cast stands against the series it belongs to: for each endpoint that both have,
 * the trajectory from the series' average to the cast's value (e.g. a day 6° warmer than the
 * week's average maxima is a SURGE).
 */
class Comparison private constructor(values: Map<Endpoint, Double>, analytics: DailyAnalytics) {

    constructor(source: DayCast, series: DaySeries) :
        this(Endpoint.entries.mapNotNull { e -> source[e, Extrema.MAX]?.let { e to it.dec } }.toMap(), series.data.analytics.max)

    constructor(source: HourCast, series: HourSeries) :
        this(Endpoint.entries.mapNotNull { e -> source.get(e)?.let { e to it.dec } }.toMap(), series.data.analytics)

    val againstSeries: Map<Endpoint, Trajectory> = values.mapNotNull { (endpoint, value) ->
        val seriesValues = analytics.forecast.mapNotNull { cast ->
            (if (cast is DayCast) cast[endpoint, analytics.extrema] else cast.get(endpoint))?.dec
        }
        if (seriesValues.isEmpty()) null
        else endpoint to Trajectory.determine((value - seriesValues.average()).roundToInt())
    }.toMap()
}
