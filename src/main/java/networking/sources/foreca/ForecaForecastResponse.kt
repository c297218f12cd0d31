package networking.sources.foreca

import kotlinx.serialization.Serializable

/** Body of Foreca's hourly, daily and air-quality forecast routes: `{"forecast":[…]}`. */
@Serializable
data class ForecaForecastResponse(
    val forecast: List<ResponseCityForecastData_Foreca> = emptyList(),
)
