package notifications

/**
 * When notification work runs. A timer with an [hour] and [minute] first runs at the next such
 * local time; one without waits [delayMillis].
 */
sealed class Timer {
    abstract val hour: Int?
    abstract val minute: Int?
    abstract val delayMillis: Long

    /**
     * Runs every [intervalMinutes], a day by default.
     */
    data class Recurring(
        val intervalMinutes: Long = 24 * 60L,
        override val hour: Int? = null,
        override val minute: Int? = null,
        override val delayMillis: Long = 0L,
    ) : Timer()

    data class Single(
        override val hour: Int? = null,
        override val minute: Int? = null,
        override val delayMillis: Long = 0L,
    ) : Timer()
}
