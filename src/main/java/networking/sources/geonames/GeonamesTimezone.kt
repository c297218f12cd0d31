/*
 * Holds one timezone record (coordinates, offsets, sunrise, sunset, local time), decoded by
 * kotlinx.serialization from keys matching these property names.
 */
package networking.sources.geonames

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all eleven keys are present; times stay
 * unparsed strings.
 */
@Serializable
data class GeonamesTimezone(
    val sunrise: String,
    val lng: Double,
    val countryCode: String,
    val gmtOffset: Double,
    val rawOffset: Double,
    val sunset: String,
    val timezoneId: String,
    val dstOffset: Double,
    val countryName: String,
    val time: String,
    val lat: Double
)
