package networking.sources.metNorway

import kotlinx.serialization.Serializable

/**
 * MET Norway Locationforecast 2.0 ("complete") body. Only the properties are read; the GeoJSON
 * geometry is skipped.
 */
@Serializable
data class MetNorwayLocationForecastResponse(
    val type: String? = null,
    val properties: MetNorwayLocationForecastProperties? = null,
)
