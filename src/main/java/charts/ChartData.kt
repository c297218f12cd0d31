package charts

import Analytics.MeasurementPoint
import Cast.Day.DayCast
import Props.Endpoint
import Series.Day.DaySeries
import Series.ISeries
import Series.Minute.MinuteSeries
import libs.Enums.Extrema
import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Series.Hour.HourSeries

/**
 * The values of one endpoint along a series, one per cast that has a value, in time order: the
 * line a report draws. Days give their maximum.
 */
class ChartData(val endpoint: Endpoint, val series: ISeries) {
    val points: List<MeasurementPoint> = casts().mapNotNull { cast ->
        val point = if (cast is DayCast) cast[endpoint, Extrema.MAX] else cast.get(endpoint)
        point?.let { MeasurementPoint(it, cast.time) }
    }

    private fun casts(): List<BaseCast> = when (series) {
        is HourSeries -> series.data.forecast
        is MinuteSeries -> series.data.forecast
        is DaySeries -> series.data.forecast
        else -> emptyList()
    }
}
