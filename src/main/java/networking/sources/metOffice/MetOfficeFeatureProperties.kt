package networking.sources.metOffice

import kotlinx.serialization.Serializable

/** The time series of a forecast point, oldest entry first. */
@Serializable
internal data class MetOfficeFeatureProperties<T>(
    val timeSeries: List<T> = emptyList(),
)
