package networking.sources.metOffice

import kotlinx.serialization.Serializable

/**
 * Body of a Met Office DataHub site-specific route: a GeoJSON FeatureCollection whose first
 * feature holds the point's time series of [T] (hourly or daily entries).
 */
@Serializable
internal data class MetOfficeFeatureCollection<T>(
    val features: List<MetOfficeFeature<T>> = emptyList(),
)
