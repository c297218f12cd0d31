/*
 * Models a named daily forecast; missing fields decode to empty defaults.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

@Serializable
data class DailyForecast (
    val name : String = "",
    val metadata : Metadata = Metadata(),
    val days : List<Daily> = listOf()
)
