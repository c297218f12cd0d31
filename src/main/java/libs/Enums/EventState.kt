package libs.Enums

/**
 * The state of a timed event as a chip shows it: nothing going on, about to happen, happening now,
 * or a warning.
 */
enum class EventState {
    NEUTRAL,
    IMMINENT,
    LIVE,
    WARNING;

    val isNeutral: Boolean get() = this == NEUTRAL
}
