package networking.sources.metNorway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The instant values of a row and the periods that start at it (1, 6 and 12 hours; JSON keys
 * "next_1_hours" and so on). Any part may be absent.
 */
@Serializable
data class MetNorwayTimeseriesData(
    val instant: MetNorwayInstant? = null,
    @SerialName("next_1_hours") val next1Hours: MetNorwayPeriod? = null,
    @SerialName("next_6_hours") val next6Hours: MetNorwayPeriod? = null,
    @SerialName("next_12_hours") val next12Hours: MetNorwayPeriod? = null,
)
