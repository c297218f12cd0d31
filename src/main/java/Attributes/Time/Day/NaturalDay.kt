package Attributes.Time.Day

import kotlinx.serialization.Serializable

/**
 * How a date reads in natural speech: today, tomorrow, a day of the weekend, or another weekday.
 */
@Serializable
sealed class NaturalDay {
    @Serializable
    object Today : NaturalDay()

    @Serializable
    object Tomorrow : NaturalDay()

    @Serializable
    object Weekend : NaturalDay()

    @Serializable
    object Weekdays : NaturalDay()
}
