/*
 * Serializable hourly forecast whose defaults fill in fields absent from the input.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

@Serializable
data class HourlyForecast(
    val name: String = "",
    val metadata: Metadata = Metadata(),
    val hours: List<Hour> = emptyList()
)
