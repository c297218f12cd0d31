package libs.Enums

/**
 * A count put in words: none, one, a couple, a few, several or lots. Negative counts are
 * UNDEFINED.
 */
enum class ActualAmount {
    NONE,
    SINGLE,
    COUPLE,
    FEW,
    SEVERAL,
    LOTS,
    UNDEFINED
}
