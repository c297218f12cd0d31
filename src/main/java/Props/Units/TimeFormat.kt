package Props.Units

/**
 * How clock times are written: MERI on the 12-hour clock with a.m. and p.m., MILI on the 24-hour
 * clock.
 */
enum class TimeFormat {
    MERI,
    MILI
}
