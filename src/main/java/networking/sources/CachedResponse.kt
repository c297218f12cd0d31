package networking.sources

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import networking.WeatherClient

/**
 * One raw response body of a forecast fetch, kept with what is needed to decode it again and to
 * judge whether it can be reused: its source and request type, when it was fetched (local time and
 * epoch milliseconds), the request's cache key and the location it was fetched for.
 */
@Serializable
data class CachedResponse(
    val source: Source,
    val type: WeatherClient.RequestType,
    val json: String,
    val timestamp: LocalDateTime,
    val timestampEpochMillis: Long? = null,
    val cacheKey: String? = null,
    val locationIdentity: ForecastLocationIdentity? = null,
) {
    /**
     * A response can stand in a forecast of [source] only when it was fetched from that source.
     */
    fun isCompatibleWithForecastSource(source: Source): Boolean = this.source == source
}
