package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/**
 * One WeatherKit alert of the alerts collection. Every field defaults to null; times stay ISO
 * strings.
 */
@Serializable
data class WeatherAlertSummary(
    val id: String? = null,
    val areaId: String? = null,
    val areaName: String? = null,
    val countryCode: String? = null,
    val description: String? = null,
    val detailsUrl: String? = null,
    val effectiveTime: String? = null,
    val expireTime: String? = null,
    val issuedTime: String? = null,
    val severity: String? = null,
    val source: String? = null,
)
