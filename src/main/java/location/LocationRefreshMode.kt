package location

/**
 * Why the current location is refreshed: a user action, a periodic background pull, or a
 * detected movement.
 */
enum class LocationRefreshMode {
    MANUAL,
    BACKGROUND,
    MOVEMENT,
}
