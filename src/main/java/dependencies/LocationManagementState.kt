package dependencies

/**
 * The locations the app knows: the device's current location, once resolved, and the saved ones.
 */
data class LocationManagementState(
    val current: LocationRow? = null,
    val saved: List<LocationRow> = emptyList(),
) {
    /**
     * The current location first, then the saved ones in order.
     */
    fun allRows(): List<LocationRow> = listOfNotNull(current) + saved
}
