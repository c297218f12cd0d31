package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/** A compact 60-minute precipitation summary block. */
@Serializable
data class NextHourSummary(
    val startTime: String = "",
    val conditionCode: ConditionCode? = null,
    val precipitationChance: Double? = null,
    val precipitationIntensity: Double? = null,
)
