/*
 * Describes one forecast record from the Foreca source as a kotlinx.serialization class that is
 * filled from JSON when decoded. Its fields mix day-level extremes and totals (max and min
 * temperature, sunrise, sunset, moon times), single-point readings (temperature, humidity, wind)
 * and air-quality indices. A given response fills only the keys it carries, and every other field
 * stays null.
 */
package networking.sources.foreca

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResponseCityForecastData_Foreca(
    @SerialName("symbol") val icon: String? = null,
    @SerialName("symbolPhrase") val summary: String? = null,
    @SerialName("precipAccum") val precipAccumulation: Double? = null,
    @SerialName("snowAccum") val snowAccumulation: Double? = null,
    val pressure: Double? = null,
    val time: String? = null,
    @SerialName("windDir") val windBearing: Int? = null,
    val precipRate: Double? = null,
    val confidence: String? = null,
    val date: String? = null,
    @SerialName("maxRelHumidity") val maxHumidity: Double? = null,
    @SerialName("minRelHumidity") val minHumidity: Double? = null,
    val snowDepth: Double? = null,
    val sunriseEpoch: Long? = null,
    val sunsetEpoch: Long? = null,
    @SerialName("maxTemp") val temperatureHigh: Double? = null,
    @SerialName("minTemp") val temperatureLow: Double? = null,
    @SerialName("maxFeelsLikeTemp") val maxFeelsLike: Double? = null,
    @SerialName("minFeelsLikeTemp") val minFeelsLike: Double? = null,
    val minVisibility: Double? = null,
    val minDewPoint: Double? = null,
    val maxDewPoint: Double? = null,
    val solarRadiationSum: Double? = null,
    val sunrise: String? = null,
    val sunset: String? = null,
    @SerialName("moonPhase") val moonphase: Int? = null,
    val moonset: String? = null,
    val moonrise: String? = null,
    @SerialName("maxWindSpeed") val windSpeedHigh: Double? = null,
    @SerialName("maxWindGust") val windGustHigh: Double? = null,

    @SerialName("cloudiness") val cloudCover: Double? = null,
    val dewPoint: Double? = null,
    @SerialName("feelsLikeTemp") val apparentTemperature: Double? = null,
    @SerialName("relHumidity") val humidity: Double? = null,
    @SerialName("precipProb") val precipProbability: Double? = null,
    val temperature: Double? = null,
    @SerialName("thunderProb") val thunderProbability: Double? = null,
    val uvIndex: Int? = null,
    val visibility: Double? = null,
    val windSpeed: Double? = null,
    val windGust: Double? = null,


    //Air Quality
    @SerialName("AQI") val aqi: Int? = null,
    @SerialName("AQI_CO") val aqiCo: Int? = null,
    @SerialName("AQI_NO2") val aqiNo2: Int? = null,
    @SerialName("AQI_O3") val aqiO3: Int? = null,
    @SerialName("AQI_SO2") val aqiSo2: Int? = null,
    @SerialName("AQI_PM10") val aqiPm10: Int? = null,
    @SerialName("AQI_PM2P5") val aqiPm25: Int? = null,
    val pollutant: String? = null,
    val pollutantPhrase: String? = null
)
