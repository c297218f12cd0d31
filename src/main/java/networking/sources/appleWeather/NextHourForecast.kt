/*
 * Serializable next-hour forecast with summaries and per-minute entries; every property has a
 * default, so decoding still succeeds when keys are absent.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

@Serializable
data class NextHourForecast(
    val name: String = "",
    val metadata: Metadata = Metadata(),
    val summary: List<NextHourSummary> = listOf(),
    val forecastStart: String = "",
    val forecastEnd: String = "",
    val minutes: List<NextHourMinute> = listOf()
)
