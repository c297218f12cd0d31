/*
 * Models astronomy data decoded with kotlinx.serialization: sun and moon events, cycle points, and
 * a moon phase read through a custom serializer.
 */
package networking.sources.metNorway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON that lacks any of these keys still decodes; high_moon
 * and low_moon map onto camelCase names via SerialName.
 */
@Serializable
data class MetNorwayAstronomyProperties(
    val body: String? = null,
    val sunrise: MetNorwayAstronomyEvent? = null,
    val sunset: MetNorwayAstronomyEvent? = null,
    val solarnoon: MetNorwayAstronomyCyclePoint? = null,
    val solarmidnight: MetNorwayAstronomyCyclePoint? = null,
    val moonrise: MetNorwayAstronomyEvent? = null,
    val moonset: MetNorwayAstronomyEvent? = null,
    @SerialName("high_moon") val highMoon: MetNorwayAstronomyCyclePoint? = null,
    @SerialName("low_moon") val lowMoon: MetNorwayAstronomyCyclePoint? = null,
    @Serializable(MetNorwayMoonPhaseDegreesSerializer::class) val moonphase: Double? = null,
)
