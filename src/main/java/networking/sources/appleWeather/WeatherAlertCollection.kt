package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/** A collection of weather alert summaries with optional metadata and a details link. */
@Serializable
data class WeatherAlertCollection(
    val name: String? = null,
    val metadata: WeatherAlertMetadata? = null,
    val detailsUrl: String? = null,
    val alerts: List<WeatherAlertSummary> = emptyList(),
)
