/*
 * Base for reports built from a single cast, adding an optional Comparison. The primary
 * constructor leaves comparison null. The two secondary constructors, one pairing a day cast with
 * its day series and one pairing an hour cast with its hour series, delegate to it and then build
 * the Comparison.
 */
package reports.single

import Analytics.Comparison.Comparison
import Cast.Day.DayCast
import Cast.Hour.HourCast
import Cast.ICast
import Props.Endpoint
import Series.Day.DaySeries
import zenletia.zenletia.Series.Hour.HourSeries
import reports.Report
import reports.ReportController

abstract class SingleReport(
    title: String? = null, subtitle: String? = null,
    endpoint: Endpoint? = null,
    controller: ReportController? = null,
    source: ICast,
    isShortened: Boolean = false
) : Report(title, subtitle, endpoint, controller, source, isShortened) {

    /**
     * The comparison initializer runs inside the primary constructor, before this body, so the
     * assignment here is not reset to null.
     */
    constructor(title: String? = null, subtitle: String? = null, series: DaySeries, endpoint: Endpoint, controller: ReportController, source: DayCast): this(title, subtitle, endpoint, controller, source) {
        comparison = Comparison(source, series)
    }

    constructor(title: String? = null, subtitle: String? = null, series: HourSeries, endpoint: Endpoint, controller: ReportController, source: HourCast): this(title, subtitle, endpoint, controller, source) {
        comparison = Comparison(source, series)
    }

    /**
     * Null unless one of the secondary constructors was used.
     */
    var comparison : Comparison? = null
}
