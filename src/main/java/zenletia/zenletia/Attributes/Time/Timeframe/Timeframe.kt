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
    DARK("Dark");

    /**
     * ALL_DAY, LIGHT and DARK are in neither list, so isDaytime and isNighttime both return false
     * for them.
     */
    companion object {
        val day = listOf(DAY, TOMORROW, MORNING, AFTERNOON)
        val night = listOf(NIGHT, OVERNIGHT, EVENING)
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
