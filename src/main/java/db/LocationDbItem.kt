package db

import location.Location

/**
 * One saved location as stored in the database. [name] is the name shown, which the user may
 * change; [position] orders the saved locations.
 */
data class LocationDbItem(
    val id: Long,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val displayCountry: String,
    val countryCode: String,
    val timezone: String,
    val position: Int,
) {
    fun toLocation(): Location = Location(
        latitude = latitude,
        longitude = longitude,
        displayName = name,
        displayCountry = displayCountry,
        countryCode = countryCode,
        timezone = timezone,
    )
}
