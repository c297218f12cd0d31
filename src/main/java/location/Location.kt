package location

import kotlinx.serialization.Serializable

/**
 * A place forecasts are pulled for. [isCurrent] marks the device's own position, which
 * [dependencies.LocationController] fills in; a current location that has not been resolved yet
 * has no coordinates.
 */
@Serializable
data class Location(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val displayName: String = "",
    val displayCountry: String = "",
    val countryCode: String = "",
    val timezone: String = "",
    val isCurrent: Boolean = false,
) {
    /**
     * A location is null when it has no coordinates. With [coordinatesOnly] false, a named place
     * also counts as set even before its coordinates are known.
     */
    fun isNull(coordinatesOnly: Boolean = false): Boolean {
        val noCoordinates = latitude == 0.0 && longitude == 0.0
        return if (coordinatesOnly) noCoordinates else noCoordinates && displayName.isBlank()
    }

    companion object {
        /**
         * The device's position before it has been resolved.
         */
        fun unresolvedCurrent(): Location = Location(isCurrent = true)
    }
}
