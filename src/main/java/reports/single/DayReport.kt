/*
 * Fills a single-day report from a DayCast: the endpoint's maximum and minimum, the weather icon,
 * and the joined summary, short and addendum texts. changeEndpoint repeats the value and text
 * steps for a new endpoint, but leaves the icon and defaultAddendum as set at construction.
 */
package reports.single

import Cast.Day.DayCast
import Props.Endpoint
import dependencies.endpointController
import dependencies.getCurrent
import libs.Enums.Extrema
import libs.Extensions.concatenated
import reports.ReportController
import varStrings.makeSentence

class DayReport(
    title: String, subtitle: String,
    endpoint: Endpoint? = null,
    controller: ReportController? = null,
    source: DayCast,
    isShortened: Boolean = false
) : SingleReport(title, subtitle, endpoint, controller, source, isShortened) {

    init {
        (endpoint ?: controller?.endpoint?.value ?: getCurrent(endpointController)).let { endpoint ->
            valuePrimary = source[endpoint, Extrema.MAX]?.str
            valueSecondary = source[endpoint, Extrema.MIN]?.str
            icon = source.weather.icon
            summary = source.summary.joinToString(" ")
            // short is assigned only when shortSummary is non-empty; otherwise it keeps its
            // inherited value.
            if (source.shortSummary.isNotEmpty()) short = source.shortSummary.concatenated().makeSentence()
            addendum = source.addendum.joinToString(" ")

            // A non-default endpoint replaces short with that endpoint's abbreviated summary.
            if (!endpoint.isSystemDefault()) short = source.abbreviatedSummary(endpoint)

            // This follows the controller's current endpoint rather than the resolved one: the
            // system default gives the joined addendum, or null if it is blank, and any other
            // endpoint gives that endpoint's addendum.
            defaultAddendum = if (getCurrent(endpointController).isSystemDefault()) source.addendum.joinToString(" ").takeIf { it.isNotBlank() } else source.addendum(getCurrent(endpointController))
        }
    }

    override fun changeEndpoint(endpoint: Endpoint) {
        super.changeEndpoint(endpoint)
        source.let { cast ->
            cast as DayCast
            valuePrimary = cast[endpoint, Extrema.MAX]?.str
            valueSecondary = cast[endpoint, Extrema.MIN]?.str
            summary = cast.summary.joinToString(" ")
            if (cast.shortSummary.isNotEmpty()) short = cast.shortSummary.concatenated().makeSentence()
            addendum = cast.addendum.joinToString(" ")

            if (!endpoint.isSystemDefault()) short = cast.abbreviatedSummary(endpoint)
        }
    }
}
