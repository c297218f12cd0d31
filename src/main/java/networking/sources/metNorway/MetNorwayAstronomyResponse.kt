package networking.sources.metNorway

import kotlinx.serialization.Serializable

/** MET Norway Sunrise 3.0 body (sun or moon); only the properties are read. */
@Serializable
data class MetNorwayAstronomyResponse(
    val type: String? = null,
    val properties: MetNorwayAstronomyProperties? = null,
)
