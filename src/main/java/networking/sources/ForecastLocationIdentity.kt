/*
 * Remembers the place a forecast was fetched for and tests whether a Location counts as that same
 * place. `from` copies the Location's four fields, and `matches` compares a later Location against
 * them.
 */
package networking.sources

import kotlinx.serialization.Serializable
import location.Location
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@Serializable
data class ForecastLocationIdentity(
    val latitude: Double,
    val longitude: Double,
    val countryCode: String,
    val timezone: String
) {
    fun matches(location: Location): Boolean {
        // The country code is compared ignoring case and the timezone exactly; the distance is
        // computed only when both agree.
        if (countryCode.equals(location.countryCode, ignoreCase = true) &&
            timezone == location.timezone
        ) {
            val latitudeDelta = (location.latitude - latitude) * PI / 180.0
            val longitudeDelta = (location.longitude - longitude) * PI / 180.0
            // Haversine great-circle distance in km; within 1 km counts as the same place
            val a = sin(latitudeDelta / 2.0).pow(2.0) +
                cos(latitude * PI / 180.0) * cos(location.latitude * PI / 180.0) *
                sin(longitudeDelta / 2.0).pow(2.0)
            // 6371 is the Earth's mean radius in km. A shift of 0.008° in latitude gives about
            // 0.89 km and matches, while 0.009° gives about 1.0007 km and fails.
            if (2.0 * 6371.0 * atan2(sqrt(a), sqrt(1 - a)) <= 1.0) {
                return true
            }
        }
        return false
    }

    companion object {
        fun from(location: Location) = ForecastLocationIdentity(
            latitude = location.latitude,
            longitude = location.longitude,
            countryCode = location.countryCode,
            timezone = location.timezone
        )
    }
}
