package reports

import Attributes.Weather.IconPoint
import Cast.ICast
import Props.Endpoint
import charts.ChartData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The text and values a report sheet shows for a cast or a series ([source]): title, icon, the
 * summary with its short form and addendum, and the primary and secondary values of the endpoint
 * shown. Subclasses fill them and refill them in [changeEndpoint].
 */
abstract class Report(
    var title: String? = null,
    var subtitle: String? = null,
    endpoint: Endpoint? = null,
    val controller: ReportController? = null,
    val source: ICast,
    val isShortened: Boolean = false
) {
    private val _endpoint = MutableStateFlow(endpoint ?: controller?.endpoint?.value)

    /**
     * The endpoint shown; null until one is given or chosen.
     */
    val endpoint: StateFlow<Endpoint?> = _endpoint

    var icon: IconPoint? = null
    var lineChart: ChartData? = null
    var short: String? = null
    var summary: String? = null
    var addendum: String? = null
    var defaultAddendum: String? = null
    var valuePrimary: String? = null
    var valueSecondary: String? = null

    /**
     * Shows another endpoint, here and in the controller the report shares.
     */
    open fun changeEndpoint(endpoint: Endpoint) {
        _endpoint.value = endpoint
        controller?.endpoint?.value = endpoint
    }
}
