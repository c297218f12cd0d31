package reports

import Props.Endpoint
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the endpoint that the reports it is shared by show; a report that changes its endpoint
 * changes it here for all of them.
 */
class ReportController(endpoint: Endpoint) {
    val endpoint: MutableStateFlow<Endpoint> = MutableStateFlow(endpoint)
}
