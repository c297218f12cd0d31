package navigation

/**
 * The HOME tab's pager sections, in page order.
 */
enum class Section {
    TIMELINE,
    DAILY,
}
