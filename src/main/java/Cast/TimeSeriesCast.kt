package Cast

import Cast.Day.DayCast

import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Series.Hour.HourSeries

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * What a weekday holds in a series of days: the day or the hours it was taken from, and from them
 * its condition (the hours' prevalent one, else the day's first) and date.
 */
@Serializable
class TimeSeriesCast {
    var day: DayCast? = null
    var hourly: HourSeries? = null

    val condition: Condition?
        get() = hourly?.data?.topMicro ?: day?.weather?.conditions?.firstOrNull()

    val date: LocalDate?
        get() = day?.time?.datetime?.date ?: hourly?.data?.firstHour?.date
}
