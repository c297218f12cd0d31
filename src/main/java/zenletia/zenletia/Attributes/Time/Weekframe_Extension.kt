package zenletia.zenletia.Attributes.Time

/**
 * True for START, the first weekframe of the week.
 */
fun Weekframe.isFirst(): Boolean = this == Weekframe.list.first()

/**
 * How many days of the week the weekframe spans (UNDETERMINED spans them all).
 */
val Weekframe.numDays: Int
    get() = days.size
