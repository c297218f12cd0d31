package navigation

/**
 * Which pane the HOME tab shows: the section pager, the daily list-detail or the hourly
 * list-detail.
 */
enum class Screen {
    DEFAULT,
    DAILY,
    HOURLY,
}
