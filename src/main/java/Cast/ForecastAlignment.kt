package Cast

import Analytics.Comparison.HourSeriesSnapshot

import Props.Endpoint

import Series.Coverage.HSeriesCoverage

import charts.ChartData

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Series.Hour.HourSeries

import networking.NetworkHandler
import networking.sources.Source

/**
 * The hours of a series side by side with the same hours from a second source's forecast, for
 * one endpoint.
 */
class ForecastAlignment(
    val endpoint: Endpoint,
    val primary: HourSeriesSnapshot,
    val secondary: HourSeriesSnapshot
) {
    companion object {
        private val aligned: Forecast?
            get() = NetworkHandler.shared().alignmentFlow.value

        /**
         * True when a second source's forecast has arrived for a forecast from [source].
         */
        fun shouldShowHourSeriesAlignment(source: Source): Boolean {
            return aligned?.let { it.source != source } ?: false
        }

        /**
         * The series' hours from both forecasts; null without a second forecast or when it holds
         * none of the hours.
         */
        fun createHourSeriesAlignment(series: HourSeries, endpoint: Endpoint): ForecastAlignment? {
            val other = aligned ?: return null
            val times = series.data.forecast.map { it.time.datetime }
            val secondary = HourSeriesSnapshot.fromForecast(other, times)

            if (secondary.hours.isEmpty()) return null

            return ForecastAlignment(endpoint, HourSeriesSnapshot.fromForecast(Forecast.shared, times), secondary)
        }

        /**
         * The second forecast's line of [endpoint] over the series' hours; the series is rebuilt
         * on the second forecast, which is shared while it is built. Null without a second
         * forecast or when it has too few of the hours.
         */
        fun createHourSeriesSecondaryChart(series: HourSeries, endpoint: Endpoint): ChartData? {
            val other = aligned ?: return null
            val times = series.data.forecast.map { it.time.datetime }
            val indices = other.hourly.hours.mapIndexedNotNull { index, hour -> index.takeIf { hour.time.datetime in times } }
            if (indices.isEmpty()) return null

            val shown = Forecast.shared
            return try {
                Forecast.shared = other
                HourSeries.create(HSeriesCoverage.Hours(indices.first(), indices.last()))?.let { ChartData(endpoint, it) }
            } finally {
                Forecast.shared = shown
            }
        }
    }
}
