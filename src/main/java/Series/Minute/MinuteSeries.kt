/*
 * Holds a serializable minute-by-minute forecast series: each construction builds its data from
 * the given endpoints and fidelity, and then derives the summary and icon from that data.
 */
package Series.Minute

import Attributes.Time.NaturalTime
import Attributes.Weather.IconPoint
import Props.Endpoint
import Series.ISeries
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Cast.Forecast
import kotlinx.serialization.Serializable
import libs.Enums.Fidelity

@Serializable
class MinuteSeries(
    val endpoints: Array<Endpoint> = Endpoint.entries.toTypedArray(),
    val fidelity: Fidelity = Fidelity.LO
) : ISeries {
    var data: MSeriesData
    var icon: IconPoint
    var summary: MSeriesSummary
    var title: NaturalTime

    // Derived values are rebuilt on every construction, including after deserialization.
    init {
        data = MSeriesData(endpoints, fidelity)
        // The minute count comes from the shared forecast, not from data.
        title = NaturalTime.Minutes(Forecast.shared.minutely.minutes.size)
        // The summary and icon read data, so they must follow its assignment.
        summary = MSeriesSummary(data)
        icon = IconPoint(data.conditions, data.airs)
    }

    override val pkind: SimplePKind
        get() = data.pkind

    override fun lateinit() {}
}
