package networking.sources.metNorway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values at the row's time: °C, %, hPa, m/s and degrees. Every field may be absent.
 */
@Serializable
data class MetNorwayInstantDetails(
    @SerialName("air_temperature") val airTemperature: Double? = null,
    @SerialName("dew_point_temperature") val dewPointTemperature: Double? = null,
    @SerialName("relative_humidity") val relativeHumidity: Double? = null,
    @SerialName("cloud_area_fraction") val cloudAreaFraction: Double? = null,
    @SerialName("air_pressure_at_sea_level") val airPressureAtSeaLevel: Double? = null,
    @SerialName("ultraviolet_index_clear_sky") val ultravioletIndexClearSky: Double? = null,
    @SerialName("wind_speed") val windSpeed: Double? = null,
    @SerialName("wind_from_direction") val windFromDirection: Double? = null,
    @SerialName("wind_speed_of_gust") val windSpeedOfGust: Double? = null,
)
