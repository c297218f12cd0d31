/*
 * Holds one day's forecast values as a kotlinx.serialization data class, pairing midday with
 * midnight readings and day with night summaries. The time is kept as a raw string, and nothing
 * here converts or checks any value.
 */
package networking.sources.metOffice

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a JSON object that lacks any key still decodes, and callers
 * must handle null for each field.
 */
@Serializable
data class MetOfficeDailySeries(
    val time: String? = null,
    val midday10MWindSpeed: Double? = null,
    val midnight10MWindSpeed: Double? = null,
    val midday10MWindDirection: Int? = null,
    val midnight10MWindDirection: Int? = null,
    val midday10MWindGust: Double? = null,
    val midnight10MWindGust: Double? = null,
    val middayVisibility: Double? = null,
    val midnightVisibility: Double? = null,
    val middayRelativeHumidity: Double? = null,
    val midnightRelativeHumidity: Double? = null,
    val middayMslp: Double? = null,
    val midnightMslp: Double? = null,
    val maxUvIndex: Int? = null,
    val daySignificantWeatherCode: Int? = null,
    val nightSignificantWeatherCode: Int? = null,
    val dayMaxScreenTemperature: Double? = null,
    val nightMinScreenTemperature: Double? = null,
    val dayMaxFeelsLikeTemp: Double? = null,
    val nightMinFeelsLikeTemp: Double? = null,
    val dayProbabilityOfPrecipitation: Double? = null,
    val nightProbabilityOfPrecipitation: Double? = null,
    val dayProbabilityOfSferics: Double? = null,
    val nightProbabilityOfSferics: Double? = null,
)
