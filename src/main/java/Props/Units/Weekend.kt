/*
 * Lists the supported weekend day pairs with label keys and maps a day list back to its pair.
 */
package Props.Units

import java.time.DayOfWeek

data class Weekend(val days: List<DayOfWeek>, val labelResId: String) {
    companion object {
        val list = listOf(
            Weekend(
                listOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY), "weekend_saturday_sunday"
            ), Weekend(listOf(DayOfWeek.FRIDAY, DayOfWeek.SATURDAY), "weekend_friday_saturday"
            ), Weekend(listOf(DayOfWeek.THURSDAY, DayOfWeek.FRIDAY), "weekend_thursday_friday")
        )

        /**
         * Matches regardless of order, e.g. [SUNDAY, SATURDAY] gives the first entry; otherwise
         * null.
         */
        fun List<DayOfWeek>.toWeekend(): Weekend? =
            list.firstOrNull { weekend -> weekend.days.containsAll(this) && this.containsAll(weekend.days) }
    }
}
