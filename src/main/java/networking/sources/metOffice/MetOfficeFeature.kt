package networking.sources.metOffice

import kotlinx.serialization.Serializable

/** One forecast point: where it is and its time series. */
@Serializable
internal data class MetOfficeFeature<T>(
    val geometry: MetOfficeGeometry? = null,
    val properties: MetOfficeFeatureProperties<T>? = null,
)
