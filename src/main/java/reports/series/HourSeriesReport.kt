/*
 * Builds the text, values and charts of a report over an hourly forecast series. The constructor
 * fills the chart, subtitle, icon and text fields, choosing between a prevalent-condition summary
 * for series longer than 24 entries and the series' own summary text for shorter ones. If the
 * endpoint is not the system default, the max and min override the primary and secondary values.
 * changeEndpoint makes the same choice again for a new endpoint. Both paths end in
 * refreshAlignmentState, which publishes the alignment, the secondary chart and the overlay flag
 * through read-only StateFlows that toggleSecondaryOverlay also changes.
 */
package reports.series

import Cast.ForecastAlignment
import Props.Endpoint
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Series.Hour.HourSeries
import charts.ChartData
import dependencies.endpointController
import dependencies.getCurrent
import dependencies.localizationProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import libs.Enums.Fidelity
import libs.Extensions.concatenated
import libs.Extensions.joinToUpperCasedString
import reports.ReportController
import varStrings.BLANK
import varStrings.makeSentence
import varStrings.toFormattedString
import varStrings.trimPeriod

class HourSeriesReport(
    title: String,
    series: HourSeries,
    endpoint: Endpoint? = null,
    controller: ReportController? = null
) : SeriesReport(
    title,
    series,
    endpoint,
    controller,
    series
) {
    /**
     * Private mutable flows are paired with public StateFlow views, so only this class can change
     * alignment, secondary chart or overlay state.
     */
    private val _alignment = MutableStateFlow<ForecastAlignment?>(null)
    val alignment: StateFlow<ForecastAlignment?> = _alignment

    private val _secondaryLineChart = MutableStateFlow<ChartData?>(null)
    val secondaryLineChart: StateFlow<ChartData?> = _secondaryLineChart

    /**
     * Starts false and only flips while a secondary chart exists.
     */
    private val _isSecondaryOverlayEnabled = MutableStateFlow(false)
    val isSecondaryOverlayEnabled: StateFlow<Boolean> = _isSecondaryOverlayEnabled

    init {
        // With no endpoint given, the controller's current endpoint is used for every derived
        // value below.
        val e = endpoint ?: endpointController.getCurrent()
        lineChart = ChartData(e, series)
        // Needs a non-empty forecast, because first() throws on an empty list.
        subtitle = localizationProvider.getString("x_onwards", series.data.forecast.first().time.string)
        icon = series.icon
        // A 48-entry series takes this prevalent-condition branch, while a series of exactly 24
        // entries takes the summary branch below.
        if (series.data.forecast.size > 24) {
            short = series.data.prevalent.condition.descriptiveMicro
            summary = short
            // Collects only the hours whose macro condition is precipitation, and their count
            // drives the addendum wording.
            val pres = series.data.forecast.filter { it.weather.macro == Macro.PRECIPITATION }
            if (series.data.prevalent.condition.macro == Macro.PRECIPITATION) {
                // When precipitation is itself prevalent, the addendum counts its hours and names
                // the kind, or falls back to the low-fidelity precipitation label if pkind is
                // null.
                addendum = localizationProvider.getString(
                    "x_hours",
                    pres.size.toString(),
                    series.data.pkind?.toFormattedString() ?: Macro.PRECIPITATION.string(Fidelity.LO)
                ).trimPeriod()
            } else if (pres.isNotEmpty()) {
                // One wet hour is described by its first condition's label, and three wet hours
                // give a count of "3" with the kind.
                addendum = if (pres.size == 1) {
                    localizationProvider.getString(
                        "single_hour_condition",
                        pres.first().weather.conditions.first().fullyDescriptiveLabel
                    ).trimPeriod()
                } else {
                    localizationProvider.getString(
                        "x_hours_condition",
                        pres.size.toString(),
                        series.data.pkind?.toFormattedString() ?: Macro.PRECIPITATION.string(Fidelity.LO)
                    ).trimPeriod()
                }
            }
        } else {
            // For 24 entries or fewer, the earliest noteworthy point and the series' own summary
            // strings are used instead.
            valuePrimary = series.data.analytics.earliestNoteworthy(e)?.point?.str
            summary = series.summary.substrings.joinToUpperCasedString(" ").adjustRepeatedClausesInSentences()
            if (series.summary.shorts.isNotEmpty()) {
                short = series.summary.shorts.concatenated().makeSentence()
            }
            if (series.summary.long.addendum.isNotEmpty()) {
                addendum = series.summary.long.addendum.joinToUpperCasedString(" ")
            }
        }

        // A non-default endpoint replaces the values with the max and min points and makes short
        // repeat the summary.
        if (!e.isSystemDefault()) {
            valuePrimary = series.data.analytics.max(e)?.point?.str
            valueSecondary = series.data.analytics.min(e)?.point?.str
            short = summary
        }
        // Blank joined addendum text is stored as null rather than an empty string.
        defaultAddendum = series.summary.long.addendum.joinToUpperCasedString(" ").ifBlank { null }
        refreshAlignmentState(e)
    }

    override fun changeEndpoint(endpoint: Endpoint) {
        // The base class update runs before the chart is rebuilt for the new endpoint.
        super.changeEndpoint(endpoint)
        val hourSeries = source as HourSeries
        lineChart = ChartData(endpoint, hourSeries)
        // Unlike init, this branch leaves summary untouched and keeps the previous addendum when
        // precipitation is prevalent or no hour is wet.
        if (endpoint.isSystemDefault()) {
            if (hourSeries.data.forecast.size > 24) {
                valuePrimary = null
                valueSecondary = String.BLANK
                short = hourSeries.data.prevalent.condition.descriptiveMicro
                val pres = hourSeries.data.forecast.filter { it.weather.macro == Macro.PRECIPITATION }
                if (hourSeries.data.prevalent.condition.macro != Macro.PRECIPITATION) {
                    if (pres.size == 1) {
                        addendum = localizationProvider.getString(
                            "single_hour_condition",
                            pres.first().weather.conditions.first().fullyDescriptiveLabel
                        ).trimPeriod()
                    } else if (pres.isNotEmpty()) {
                        addendum = localizationProvider.getString(
                            "x_hours_condition",
                            pres.size.toString(),
                            hourSeries.data.pkind?.toFormattedString() ?: Macro.PRECIPITATION.string(Fidelity.LO)
                        ).trimPeriod()
                    }
                }
            } else {
                // Here short and addendum are assigned even when their source lists are empty,
                // whereas init only assigns them when the lists are non-empty.
                valuePrimary = hourSeries.data.analytics.earliestNoteworthy(endpoint)?.point?.str
                valueSecondary = String.BLANK
                summary = hourSeries.summary.substrings.joinToUpperCasedString(" ").adjustRepeatedClausesInSentences()
                short = hourSeries.summary.shorts.concatenated().makeSentence()
                addendum = hourSeries.summary.long.addendum.joinToUpperCasedString(" ")
            }
        } else {
            valuePrimary = hourSeries.data.analytics.max(endpoint)?.point?.str
            valueSecondary = hourSeries.data.analytics.min(endpoint)?.point?.str
            short = summary
        }
        refreshAlignmentState(endpoint)
    }

    /**
     * The default argument requires the current endpoint value to be non-null.
     */
    fun refreshAlignmentState(endpoint: Endpoint = this.endpoint.value!!) {
        // When alignment should not show, all three flows are reset together so no stale chart or
        // overlay remains.
        if (!Forecast.alignment.shouldShowHourSeriesAlignment(Forecast.shared.source)) {
            _alignment.value = null
            _secondaryLineChart.value = null
            _isSecondaryOverlayEnabled.value = false
            return
        }

        _alignment.value = Forecast.alignment.createHourSeriesAlignment(source as HourSeries, endpoint)
        // Only temperature endpoints get a secondary chart.
        _secondaryLineChart.value = if (endpoint.isTemperature()) {
            Forecast.alignment.createHourSeriesSecondaryChart(source, endpoint)
        } else {
            null
        }
        // Losing the secondary chart forces the overlay off, but an existing chart keeps the
        // user's overlay choice.
        if (_secondaryLineChart.value == null) {
            _isSecondaryOverlayEnabled.value = false
        }
    }

    fun toggleSecondaryOverlay() {
        // Without a secondary chart the toggle does nothing.
        if (_secondaryLineChart.value != null) {
            _isSecondaryOverlayEnabled.value = !_isSecondaryOverlayEnabled.value
        }
    }
}
