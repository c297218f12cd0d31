package zenletia.zenletia.Attributes.Time.Timeframe

enum class Timeframe(
    val display: String
) {
    DAY("Today"),
    TOMORROW("Tomorrow"),
    NIGHT("Tonight"),
    OVERNIGHT("Overnight"),
    MORNING("Morning"),
    AFTERNOON("Afternoon"),
    /**
     * Shares the "Today" label with DAY, so display text alone cannot tell the two apart.
     */
    ALL_DAY("Today"),
    EVENING("Evening"),
    LIGHT("Light"),
    DARK("Dark"),
    /**
     * A time that no timeframe was found for, e.g. a symbol without a day or night suffix.
     */
    UNDEFINED("");

    /** The timeframe as a part of a resource key, e.g. "afternoon" or "all_day". */
    val strKey: String
        get() = name.lowercase()

    /**
     * Whether the timeframe comes later in the day than [other], by their order in [all].
     * Timeframes outside that list are neither after nor before any other.
     */
    fun isAfter(other: Timeframe): Boolean {
        val index = all.indexOf(this)
        val otherIndex = all.indexOf(other)
        return index >= 0 && otherIndex >= 0 && index > otherIndex
    }

    /**
     * The timeframe before this one in [all], the night before for OVERNIGHT; itself outside [all].
     */
    val prev: Timeframe
        get() = all.indexOf(this).let { if (it < 0) this else all[(it + all.size - 1) % all.size] }

    /**
     * Higher for the parts of the day that matter more to a summary: MORNING highest, then
     * AFTERNOON, EVENING, NIGHT and OVERNIGHT; 0 outside [all].
     */
    val priority: Int
        get() = listOf(OVERNIGHT, NIGHT, EVENING, AFTERNOON, MORNING).indexOf(this) + 1

    /** Whether the timeframe comes earlier in the day than [other], by their order in [all]. */
    fun isBefore(other: Timeframe): Boolean {
        val index = all.indexOf(this)
        val otherIndex = all.indexOf(other)
        return index >= 0 && otherIndex >= 0 && index < otherIndex
    }

    /**
     * ALL_DAY, LIGHT and DARK are in neither list, so isDaytime and isNighttime both return false
     * for them.
     */
    companion object {
        val day = listOf(DAY, TOMORROW, MORNING, AFTERNOON)
        val night = listOf(NIGHT, OVERNIGHT, EVENING)

        /**
         * The parts of a day in the order they come, the whole day's filter. It starts with
         * neither MORNING nor EVENING, so the daily screen's LIGHT and DARK chips, read from the
         * first element, stay unselected for it.
         */
        val all = listOf(OVERNIGHT, MORNING, AFTERNOON, EVENING, NIGHT)

        /** The chips of the daily list's timeframe filter, in the order they show. */
        val filters = listOf(ALL_DAY, MORNING, AFTERNOON, LIGHT, DARK)
    }
}

fun Timeframe.isOvernight(): Boolean {
    return this == Timeframe.OVERNIGHT
}

fun Timeframe.isMorning(): Boolean {
    return this == Timeframe.MORNING
}

fun Timeframe.isAfternoon(): Boolean {
    return this == Timeframe.AFTERNOON
}

fun Timeframe.isAllday(): Boolean {
    return this == Timeframe.ALL_DAY
}

fun Timeframe.isEvening(): Boolean {
    return this == Timeframe.EVENING
}

fun Timeframe.isNight(): Boolean {
    return this == Timeframe.NIGHT
}

fun Timeframe.isLight(): Boolean {
    return this == Timeframe.LIGHT
}

fun Timeframe.isDaytime(): Boolean {
    return Timeframe.day.contains(this)
}

fun Timeframe.isNighttime(): Boolean {
    return Timeframe.night.contains(this)
}

fun Timeframe.isDark(): Boolean {
    return this == Timeframe.DARK
}

