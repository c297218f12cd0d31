package dependencies

/**
 * The outcome of the latest current-location refresh; IDLE before the first one and REFRESHING
 * while one runs.
 */
enum class CurrentLocationRefreshState {
    IDLE,
    REFRESHING,
    PERMISSION_REQUIRED,
    LOCATION_SERVICES_DISABLED,
    UNAVAILABLE,
    AVAILABLE,
}
