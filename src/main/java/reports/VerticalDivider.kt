package reports

/**
 * A vertical gap between two parts of a report, [height] in dp.
 */
class VerticalDivider(val height: Int)
