/*
 * Holds batched responses read from the JSON key responses, null when that key is absent.
 */
package networking.sources.xWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XWeatherBatches(@SerialName("responses") var batches: MutableList<XWeatherBatchedResponse>? = null)
