package networking.sources.metNorway

import kotlinx.serialization.Serializable

/**
 * A rise or set: local time with offset ("2030-01-01T09:18+01:00") and azimuth. A null time means
 * no such event that day.
 */
@Serializable
data class MetNorwayAstronomyEvent(
    val time: String? = null,
    val azimuth: Double? = null,
)
