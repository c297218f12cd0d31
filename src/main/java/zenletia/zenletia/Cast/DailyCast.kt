package zenletia.zenletia.Cast

import Cast.Day.DayCast

import kotlinx.serialization.Serializable

import libs.Enums.Fidelity
import libs.Extensions.isInSameWeekAs

/**
 * The days of a forecast, from the first the source gives.
 */
@Serializable
class DailyCast {
    var days: MutableList<DayCast> = mutableListOf()

    /**
     * The position of today: the first day not before the date of the current conditions.
     */
    val indexOfFirstDay: Int
        get() {
            if (!forecast.currently.isTimeKnown) return 0
            val date = forecast.currently.time.datetime.date

            return days.indexOfFirst { it.time.datetime.date >= date }.coerceAtLeast(0)
        }

    val today: DayCast
        get() = days[indexOfFirstDay]

    /**
     * The days of today's week, today included.
     */
    val currentWeek: List<DayCast>
        get() = days.filter { it.time.datetime.date.isInSameWeekAs(today.time.datetime.date) }

    /**
     * The days of the week after today's; empty when the forecast doesn't reach it.
     */
    val nextWeek: List<DayCast>
        get() {
            val first = days.firstOrNull { it.time.datetime.date > today.time.datetime.date && !it.time.datetime.date.isInSameWeekAs(today.time.datetime.date) }
                ?: return listOf()

            return days.filter { it.time.datetime.date.isInSameWeekAs(first.time.datetime.date) }
        }

    /**
     * Numbers the days, finishes each and gives it the series of its hours; the hourly forecast
     * must already be divided into days.
     */
    fun lateinit(fidelity: Fidelity) {
        days.forEachIndexed { index, day ->
            day.index = index
            day.lateinit()
            day.setSeries(fidelity)
        }
    }
}
