package libs.Enums

/**
 * How far off an event is: about to happen, near, or distant.
 */
enum class Proximity {
    IMMINENT,
    NEAR,
    DISTANT
}
