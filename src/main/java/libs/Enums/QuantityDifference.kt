package libs.Enums

/**
 * How one count compares with another.
 */
enum class QuantityDifference {
    LESS,
    MORE,
    NONE
}
