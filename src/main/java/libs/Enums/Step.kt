package libs.Enums

/**
 * How many levels a change crosses: one, two, or more.
 */
enum class Step {
    SINGLE,
    COUPLE,
    MULTIPLE
}
