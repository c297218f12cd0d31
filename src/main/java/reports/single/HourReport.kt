package reports.single

import Cast.Hour.HourCast
import Props.Endpoint
import dependencies.endpointController
import dependencies.getCurrent
import libs.Extensions.concatenated
import reports.ReportController
import varStrings.makeSentence

/**
 * The report of one hour: its value of the endpoint shown, its icon, and its summary, short
 * summary and addendum. Built with a [ReportController] the endpoint comes from the controller,
 * otherwise from the globally selected one.
 */
class HourReport private constructor(
    source: HourCast,
    header: String,
    subheader: String,
    controller: ReportController?
) : SingleReport(header, subheader, null, controller, source) {

    constructor(header: String, subheader: String, mainContent: ReportController, cast: HourCast) :
        this(cast, header, subheader, mainContent)

    constructor(header: String, text: String, single_cast: HourCast) :
        this(single_cast, header, text, null)

    init {
        fill(endpoint.value ?: getCurrent(endpointController))
    }

    override fun changeEndpoint(endpoint: Endpoint) {
        super.changeEndpoint(endpoint)
        fill(endpoint)
    }

    private fun fill(endpoint: Endpoint) {
        val cast = source as HourCast
        icon = cast.weather.icon
        valuePrimary = cast.get(endpoint)?.str
        summary = cast.summary.joinToString(" ")
        short = if (endpoint.isSystemDefault()) cast.shortSummary.takeIf { it.isNotEmpty() }?.concatenated()?.makeSentence()
        else cast.abbreviatedSummary(endpoint)
        addendum = cast.addendum.joinToString(" ").takeIf { it.isNotBlank() }
        defaultAddendum = if (endpoint.isSystemDefault()) addendum else cast.addendum(endpoint).takeIf { it.isNotBlank() }
    }
}
