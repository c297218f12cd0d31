/*
 * Holds one reading of current weather conditions, decoded with kotlinx.serialization.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks any key still decodes. Measurements default to
 * null, so a missing value is not confused with zero. Daylight, however, falls back to false.
 */
@Serializable
data class CurrentWeather (
    val name: String = "",
    val metadata: Metadata = Metadata(),
    val asOf: String = "",
    val cloudCover: Double? = null,
    val cloudCoverLowAltPct: Double? = null,
    val cloudCoverMidAltPct: Double? = null,
    val cloudCoverHighAltPct: Double? = null,
    val conditionCode: ConditionCode? = null,
    val daylight: Boolean = false,
    val humidity: Double? = null,
    val precipitationIntensity: Double? = null,
    val pressure: Double? = null,
    val pressureTrend: PressureTrend? = null,
    val temperature: Double? = null,
    val temperatureApparent: Double? = null,
    val temperatureDewPoint: Double? = null,
    val uvIndex: Int? = null,
    val visibility: Double? = null,
    val windDirection: Int? = null,
    val windGust: Double? = null,
    val windSpeed: Double? = null
)
