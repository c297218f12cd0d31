/*
 * Decodes one batched request's outcome; absent fields become null, and the JSON key response
 * fills data.
 */
package networking.sources.xWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XWeatherBatchedResponse(
    val success: Boolean? = null, val error: ErrorDetails? = null, var request: String? = null,
    @SerialName("response") val data: List<XWeatherResponseData>? = null
)
