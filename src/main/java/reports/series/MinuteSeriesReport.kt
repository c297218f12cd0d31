/*
 * Builds a report for a minute series, charting precipitation intensity and labelling the subtitle
 * with the first forecast time. The series is also handed to the parent as its source, which
 * changeEndpoint later casts back to MinuteSeries. The init block and changeEndpoint both go
 * through updateContent, which refills the value and text fields for one endpoint.
 */
package reports.series

import Props.Endpoint
import Series.Minute.MinuteSeries
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Settings.settings
import charts.ChartData
import dependencies.endpointController
import dependencies.getCurrent
import dependencies.localizationProvider
import libs.Extensions.concatenated
import libs.Extensions.joinToUpperCasedString
import reports.ReportController
import varStrings.makeSentence

class MinuteSeriesReport(
    title: String,
    series: MinuteSeries,
    endpoint: Endpoint? = null,
    controller: ReportController? = null,
    isShortened: Boolean = false
) : SeriesReport(title, series, endpoint, controller, series, isShortened) {


    init {
        lineChart = ChartData(Endpoint.PRECIP_INTENSITY, series)
        // first() throws on an empty forecast list, so building this report needs at least one
        // forecast entry.
        subtitle = localizationProvider.getString("x_onwards", series.data.forecast.first().time.string)
        icon = series.icon
        // With no endpoint given, the controller's current endpoint is used.
        updateContent(endpoint ?: getCurrent(endpointController), series)
        // Set only here, so it does not follow later endpoint changes; a blank joined addendum
        // becomes null.
        defaultAddendum = series.summary.long.addendum.joinToUpperCasedString(" ").takeUnless { it.isBlank() }
    }

    override fun changeEndpoint(endpoint: Endpoint) {
        super.changeEndpoint(endpoint)
        updateContent(endpoint, source as MinuteSeries)
    }

    private fun updateContent(endpoint: Endpoint, series: MinuteSeries) {
        // The current hour's temperature is the default value; a non-default endpoint overrides it
        // below.
        valuePrimary = currentHour()?.get(settings.temperatureEndpoint)?.str
        summary = series.summary.long.substrings.joinToUpperCasedString(" ")
        short = series.summary.shorts.takeIf { it.isNotEmpty() }?.concatenated()?.makeSentence()
        addendum = series.summary.long.addendum.takeIf { it.isNotEmpty() }?.joinToUpperCasedString(" ")

        if (!endpoint.isSystemDefault()) {
            // For a non-default endpoint, the series maximum wins; only when analytics yields no
            // maximum are the current hour's own reading and abbreviated summary used.
            val max = series.data.analytics.max(endpoint)
            if (max != null) {
                valuePrimary = max.point.str
                currentHour()?.let { short = it.shortSummary.concatenated().makeSentence() }
            } else currentHour()?.let {
                valuePrimary = it[endpoint]?.str
                short = it.abbreviatedSummary(endpoint)
            }
        }
    }

    /**
     * Falls back to the first hour when firstHourIndex is out of range, and yields null when there
     * are no hours.
     */
    private fun currentHour() = forecast.hourly.hours.getOrNull(forecast.hourly.firstHourIndex) ?: forecast.hourly.hours.firstOrNull()
}
