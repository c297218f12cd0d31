package maps

/**
 * One frame of the map's timeline: its position, whether it is the present, and its two labels
 * (clock time, and "now" or how long ago).
 */
data class MapInterval(
    val index: Int,
    val isCurrent: Boolean,
    val timeStrings: Pair<String, String>,
)
