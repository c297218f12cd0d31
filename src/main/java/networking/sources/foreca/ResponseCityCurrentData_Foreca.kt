/*
 * Maps Foreca's current-weather JSON onto a kotlinx.serialization data class, where @SerialName
 * renames keys such as feelsLikeTemp or symbolPhrase to the property names used here. Every
 * property is nullable and defaults to null, so a key absent from the response decodes as null
 * instead of failing.
 */
package networking.sources.foreca

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResponseCityCurrentData_Foreca(
    @SerialName(value = "feelsLikeTemp") val apparentTemperature: Double? = null,
    @SerialName(value = "cloudiness") val cloudCover: Double? = null,
    val dewPoint: Double? = null,
    @SerialName(value = "relHumidity") val humidity: Double? = null,
    @SerialName(value = "symbol") val icon: String? = null,
    @SerialName(value = "precipProb") val precipProbability: Double? = null,
    val precipRate: Double? = null,
    val precipType: String? = null,
    val pressure: Double? = null,
    val snowDepth: Double? = null,
    val solarRadiation: Double? = null,
    @SerialName(value = "symbolPhrase") val summary: String? = null,
    val temperature: Double? = null,
    @SerialName(value = "thunderProb") val thunderProbability: Double? = null,
    val time: String? = null,
    val visibility: Double? = null,
    @SerialName(value = "windDir") val windBearing: Int? = null,
    val windDirString: String? = null,
    val windSpeed: Double? = null,
    val windGust: Double? = null,
    val uvIndex: Int? = null
)
