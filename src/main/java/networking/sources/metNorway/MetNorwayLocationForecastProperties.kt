package networking.sources.metNorway

import kotlinx.serialization.Serializable

/** The forecast rows of a Locationforecast body, hourly first and 6-hourly further out. */
@Serializable
data class MetNorwayLocationForecastProperties(
    val timeseries: List<MetNorwayTimeseries>? = null,
)
