package networking.sources.metNorway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A noon or midnight of the sun or moon: its time, whether the body is above the horizon then and
 * the elevation of its disc centre.
 */
@Serializable
data class MetNorwayAstronomyCyclePoint(
    val time: String? = null,
    @SerialName("disc_centre_elevation") val discCentreElevation: Double? = null,
    val visible: Boolean? = null,
)
