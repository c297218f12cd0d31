package reports

/**
 * What a report describes: one hour, one day, or a series of days.
 */
enum class ReportType {
    HOUR,
    DAY,
    DAY_SERIES
}
