/*
 * Checks the day and week bookkeeping of Forecast on a fixed ten-day forecast that starts on
 * Sunday 13 December 2026. forecastFromSunday builds the days at midnight, sets the current time
 * and installs the forecast as Forecast.shared, which TimePoint.day, daily.today and
 * HSeriesCoverage then read. resetShared puts a blank forecast back after each test, so no test
 * sees another's days.
 */
package zenletia.zenletia.Cast

import Cast.Day.DayCast
import Cast.Hour.HourCast

import com.zenletia.zenletia.android.PlainJvm

import Series.Coverage.HSeriesCoverage

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe

import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.plus

import networking.sources.Source

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class ForecastJvmTest {
    // Sunday 13 December 2026 to Tuesday 22 December 2026.
    private val first = LocalDate(2026, 12, 13)

    /**
     * Days 0 to 9 are 13 to 22 December at 00:00, and it is made shared so that times built later
     * count their day from 13 December.
     */
    private fun forecastFromSunday(now: LocalDateTime): Forecast = Forecast(Source.MET_NORWAY).apply {
        daily.days = (0 until 10).map { offset ->
            DayCast().apply { time = TimePoint(LocalDateTime(first.plus(DatePeriod(days = offset)), LocalTime(0, 0))) }
        }.toMutableList()
        currently.time = TimePoint(now)
        Forecast.shared = this
    }

    @After
    fun resetShared() {
        Forecast.shared = Forecast(Source.MET_NORWAY)
    }

    @Test
    fun todayIsTheFirstDayNotBeforeTheCurrentConditions() {
        val forecast = forecastFromSunday(LocalDateTime(2026, 12, 14, 10, 30))

        // At 14 December 10:30, day 0 (the 13th) lies before the current conditions, so index 1 is
        // today.
        assertEquals(1, forecast.daily.indexOfFirstDay)
        assertSame(forecast.daily.days[1], forecast.daily.today)
        assertSame(forecast, Forecast.shared)
        assertSame(Forecast.shared, zenletia.zenletia.Cast.forecast)
    }

    @Test
    fun weeksRunFromMondayToSunday() {
        val forecast = forecastFromSunday(LocalDateTime(2026, 12, 14, 10, 30))

        // The 14th is a Monday, so the current week is indices 1 to 7 (14 to 20 December) and the
        // next week holds only the two days left, 21 and 22 December.
        assertEquals(forecast.daily.days.subList(1, 8), forecast.daily.currentWeek)
        assertEquals(forecast.daily.days.subList(8, 10), forecast.daily.nextWeek)

        // From the last day of a week, the next week starts the day after.
        val fromSunday = forecastFromSunday(LocalDateTime(2026, 12, 13, 8, 0))
        // On Sunday the 13th, the current week ends that day, and Monday the 14th starts the next
        // one.
        assertEquals(listOf(fromSunday.daily.days[0]), fromSunday.daily.currentWeek)
        assertEquals(fromSunday.daily.days.subList(1, 8), fromSunday.daily.nextWeek)
    }

    @Test
    fun aTimeCountsItsDayFromTheFirstDayOfTheForecast() {
        forecastFromSunday(LocalDateTime(2026, 12, 14, 10, 30))

        // 23:00 on the 13th is still day 0, and midnight of the 15th is already day 2.
        assertEquals(0, TimePoint(LocalDateTime(2026, 12, 13, 23, 0)).day)
        assertEquals(2, TimePoint(LocalDateTime(2026, 12, 15, 0, 0)).day)
    }

    @Test
    fun tomorrowsCoverageTakesTomorrowsTimeframes() {
        val forecast = forecastFromSunday(LocalDateTime(2026, 12, 14, 20, 0))
        // Gives today only the hours 20:00 and 21:00, so today's coverage lacks the earlier
        // timeframes while tomorrow's has them all.
        forecast.hourly.hours.addAll((20..21).map { HourCast().apply { time = TimePoint(LocalDateTime(2026, 12, 14, it, 0)) } })
        forecast.daily.today.setHourIndices(0, 1)

        assertNotEquals(Timeframe.all, HSeriesCoverage.today.timeframes)
        assertEquals(Timeframe.all, HSeriesCoverage.tomorrow.timeframes)
    }

    @Test
    fun lateinitNeedsTwoDaysTwoHoursAndTheCurrentTime() {
        val forecast = forecastFromSunday(LocalDateTime(2026, 12, 14, 10, 30))
        forecast.hourly.hours.add(HourCast())

        // Ten days, the current time and one hour without a time still give false, and so does a
        // forecast with nothing set.
        assertFalse(forecast.lateinit())
        assertFalse(Forecast(Source.FORECA).lateinit())
    }
}
