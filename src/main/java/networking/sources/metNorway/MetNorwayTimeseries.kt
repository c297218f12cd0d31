package networking.sources.metNorway

import kotlinx.serialization.Serializable

/** One forecast row: its UTC time ("…Z", required) and its data. */
@Serializable
data class MetNorwayTimeseries(
    val time: String,
    val data: MetNorwayTimeseriesData? = null,
)
