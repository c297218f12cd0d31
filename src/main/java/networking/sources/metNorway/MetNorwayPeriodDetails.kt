package networking.sources.metNorway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amounts of a period: precipitation in mm, probabilities in %, temperature extremes in °C.
 */
@Serializable
data class MetNorwayPeriodDetails(
    @SerialName("precipitation_amount") val precipitationAmount: Double? = null,
    @SerialName("probability_of_precipitation") val probabilityOfPrecipitation: Double? = null,
    @SerialName("probability_of_thunder") val probabilityOfThunder: Double? = null,
    @SerialName("air_temperature_min") val airTemperatureMin: Double? = null,
    @SerialName("air_temperature_max") val airTemperatureMax: Double? = null,
)
