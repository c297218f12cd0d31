package networking.sources.foreca

import kotlinx.serialization.Serializable

/** Body of Foreca's minute-precipitation route: `{"forecast":[{"time","precipRate"}…]}`. */
@Serializable
data class ForecaMinuteResponse(
    val forecast: List<ForecaMinutePrecip> = emptyList(),
)
