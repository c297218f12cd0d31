package dependencies

import location.Location

/**
 * One row of the location list: a saved location with its database id, or the current location
 * with [CURRENT_LOCATION_ID].
 */
data class LocationRow(val id: Long, val location: Location) {
    companion object {
        const val CURRENT_LOCATION_ID = 0L
    }
}
