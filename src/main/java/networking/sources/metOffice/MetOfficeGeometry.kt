package networking.sources.metOffice

import kotlinx.serialization.Serializable

/** A GeoJSON point: longitude, latitude and altitude, in that order. */
@Serializable
internal data class MetOfficeGeometry(
    val coordinates: List<Double> = emptyList(),
)
