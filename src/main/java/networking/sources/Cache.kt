/*
 * Wraps a serializable list of cached responses and checks it against a forecast request: every
 * entry must fit the source and location and, for freshness, be at most the given age old.
 */
package networking.sources

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable
import location.Location

@Serializable
data class Cache(
    val list: List<CachedResponse>,
) {

    fun getLastUpdated(): LocalDateTime? {
        return list.maxByOrNull { it.timestamp }?.timestamp
    }

    fun matchesForecastRequest(source: Source, location: Location): Boolean {
        // Empty lists fail here, since all() is true on an empty list.
        if (list.isEmpty()) return false
        return list.all { response ->
            response.isCompatibleWithForecastSource(source) && response.locationIdentity?.matches(location) == true
        }
    }

    fun isRecentForForecastRequest(
        source: Source,
        location: Location,
        nowEpochMillis: Long,
        maximumAgeMillis: Long,
    ): Boolean {
        if (!matchesForecastRequest(source, location)) return false
        return list.all { response ->
            val timestampEpochMillis = response.timestampEpochMillis ?: return@all false
            val age = nowEpochMillis - timestampEpochMillis
            // Future timestamps give negative ages and fail.
            age in 0..maximumAgeMillis
        }
    }
}
