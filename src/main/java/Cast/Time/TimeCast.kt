/*
 * Holds the reference times for one location's forecast: the current moment, the first two
 * forecast hours, today and tomorrow, the start of next week and the weekend, and the upcoming
 * sunrise and sunset. Fields start from the system clock when the object is built. lateinit() then
 * overwrites them from Forecast.shared, and it must run before sunrise or sunset are read. The
 * solar getters compare now against forecast.daily.today's sunrise and sunset, while timeNow works
 * from UTC shifted by the zone offset.
 */
package Cast.Time

import Props.Points.TimeZonePoint

import zenletia.zenletia.Attributes.Solar.SolarEvent
import zenletia.zenletia.Attributes.Solar.SolarTime
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable

import libs.Extensions.atStartOfHour
import libs.Extensions.atStartOfMinute
import libs.Extensions.firstDateOfWeekend
import libs.Extensions.firstDayOfNextWeekend
import libs.Extensions.isInSameWeekAs
import libs.Extensions.isWeekday
import libs.Extensions.now
import libs.Extensions.plus
import libs.Extensions.plusHours
import libs.Extensions.today
import libs.Extensions.tomorrow
import libs.Extensions.toUtc

import networking.WeatherClient

@Serializable
class TimeCast (val tz: TimeZonePoint) {

    var nextWeek: LocalDate? = null

    var now: TimePoint = TimePoint(LocalDateTime.now())
    var firstHour: LocalDateTime = LocalDateTime.now().atStartOfHour()
    var nextHour: LocalDateTime = LocalDateTime.now().atStartOfHour().plusHours(1, TimeZone.currentSystemDefault())
    var today: LocalDate = Clock.System.today()
    var tomorrow: LocalDate = Clock.System.tomorrow()
    var weekend: LocalDate = Clock.System.firstDateOfWeekend()

    lateinit var sunrise: SolarTime
    lateinit var sunset: SolarTime

    val hasSunRose: Boolean
        get() = this.now.datetime > forecast.daily.today.sunrise.datetime
    val hasSunSet: Boolean
        get() = this.now.datetime > forecast.daily.today.sunset.datetime

    val hasWeekend: Boolean
        get() {
            indexWeekendStarts?.let { index->
                return forecast.daily.days.getOrNull(index+1) != null
            }
            return false
        }

    val indexWeekendStarts: Int?
        get() {
            with(forecast.daily) {
                for (day in days) {
                    // Returns the index of the first day whose date is not a weekday, or null when
                    // every day is a weekday.
                    if(!day.time.datetime.isWeekday()) return day.index
                }
            }
            return null
        }

    fun lateinit() {
        // With the debug cache on, now comes from the first hourly entry instead of the current
        // conditions.
        this.now = if(WeatherClient.DEBUG_CACHE) forecast.hourly.hours.first().time else Forecast.shared.currently.time

        // Upcoming (lowest index) sunrise and sunset in cast
        val sunriseIndex = if(now.hr > Forecast.shared.daily.days[0].sunrise!!.hr) 1 else 0
        // Index 1 picks tomorrow once the current hour is past day 0's sunrise hour, e.g. now.hr 9
        // against sunrise hour 6 gives 1. Only hours are compared, so within the sunrise hour the
        // index stays 0.
        this.sunrise = SolarTime(
            SolarEvent.RISE,
            sunriseIndex,
            Forecast.shared.daily.days[sunriseIndex].sunrise!!
        )
        val sunsetIndex = if(now.hr > Forecast.shared.daily.days[0].sunset!!.hr) 1 else 0
        this.sunset = SolarTime(
            SolarEvent.SET,
            sunsetIndex,
            Forecast.shared.daily.days[sunsetIndex].sunset!!
        )

        // first & second days of the forecast
        this.today = Forecast.shared.daily.days[Forecast.shared.daily.indexOfFirstDay].time.datetime.date
        // Needs at least indexOfFirstDay + 2 daily entries, or the index lookup throws.
        this.tomorrow = Forecast.shared.daily.days[Forecast.shared.daily.indexOfFirstDay+1].time.datetime.date
        // When every forecast day falls in today's week, nextWeek keeps its previous value, which
        // starts as null.
        Forecast.shared.daily.days.firstOrNull{!it.time.datetime.date.isInSameWeekAs(today)}?.let { this.nextWeek = it.time.datetime.date }

        // first & second hours of the forecast
        this.firstHour = Forecast.shared.hourly.hours[Forecast.shared.hourly.firstHourIndex].time.datetime
        // Needs at least firstHourIndex + 2 hourly entries.
        this.nextHour = Forecast.shared.hourly.hours[Forecast.shared.hourly.firstHourIndex + 1].time.datetime

        // date of next weekend
        this.weekend = now.datetime.date.firstDayOfNextWeekend()
    }
    val dateToday: LocalDate
        get() = timeNow.date
    companion object {
        val utcNow: LocalDateTime
            get() = LocalDateTime.now().toUtc()
        val utcToday: LocalDate
            get() = utcNow.date
    }

    /**
     * Falls back in order: current conditions, then the first minutely entry, then firstHour.
     */
    val firstAccessibleMinute: LocalDateTime
        get() {
            Forecast.shared.currently?.let { return it.time.datetime }
            Forecast.shared.minutely?.firstMinute?.let { return it.time.datetime }
            return firstHour
        }

    fun isAfterSunrise(time: LocalDateTime = now.datetime): Boolean {
        return time > forecast.daily.today.sunrise.datetime && this.hasSunRose
    }
    fun isAfterSunset(time: LocalDateTime = now.datetime): Boolean {
        return time > forecast.daily.today.sunset.datetime && this.hasSunSet
    }
    fun isBeforeSunrise(time: LocalDateTime = now.datetime): Boolean {
        return time < forecast.daily.today.sunrise.datetime && !this.hasSunRose
    }
    fun isBeforeSunset(time: LocalDateTime = now.datetime): Boolean {
        // Also requires that the sun has risen, so before dawn this is false even though sunset is
        // still ahead.
        return time < forecast.daily.today.sunset.datetime && !this.hasSunSet && this.hasSunRose
    }
    val isSunrising: Boolean
        get() = now.datetime == sunrise.time.datetime
    val isSunsetting: Boolean
        get() = now.datetime == sunset.time.datetime
    /**
     * False only once both sunrise and sunset have passed.
     */
    val anySunEventsPendingToday: Boolean
        get() = !(this.hasSunRose && this.hasSunSet)

    val timeStartOfHour: LocalDateTime
        get() = timeNow.atStartOfHour()
    val timeNow: LocalDateTime
        get() = utcNow.plus(this.tz.offset, this.tz.raw).atStartOfMinute()

}
