/*
 * Base for reports over a series: it keeps the series and forwards a separate source cast to
 * Report. The area, bar and range chart slots start null for subclasses to fill.
 */
package reports.series

import Cast.ICast
import Props.Endpoint
import Series.ISeries
import charts.ChartData
import reports.Report
import reports.ReportController

abstract class SeriesReport(
    title: String,
    val series: ISeries,
    endpoint: Endpoint? = null,
    controller: ReportController? = null,
    source: ICast,
    isShortened: Boolean = false
) : Report(title = title, controller = controller, endpoint = endpoint, source = source, isShortened = isShortened) {

    var areaChart : ChartData?          = null
    var barChart  : ChartData?          = null
    var rangeChart: ChartData?          = null
}
