/*
 * One forecast minute; a missing chance or intensity decodes as null, not zero.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

@Serializable
data class NextHourMinute(
    val startTime: String = "",
    val precipitationChance: Double? = null,
    val precipitationIntensity: Double? = null
)
