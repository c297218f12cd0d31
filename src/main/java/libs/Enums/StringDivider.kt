package libs.Enums

/**
 * How two pieces of text are joined by `combine`: nothing, a comma, "and", an ampersand, a dash,
 * brackets around the second, or a period.
 */
enum class StringDivider {
    NONE,
    COMMA,
    AND,
    AMPERSAND,
    DASH,
    BRACKET,
    PERIOD
}
