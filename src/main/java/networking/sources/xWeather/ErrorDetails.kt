package networking.sources.xWeather

import kotlinx.serialization.Serializable

/** The error of a failed Xweather request: a code such as "invalid_location" and its text. */
@Serializable
data class ErrorDetails(
    val code: String? = null,
    val description: String? = null,
)
