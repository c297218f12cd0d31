/*
 * Robolectric tests of Forecast.lateinit on a forecast built by hand, with no network. The
 * forecast helper fills hourly casts from Monday 10:00 UTC and three daily casts with fixed sun
 * times and extremes, and makes the new forecast Forecast.shared; the @After method replaces it so
 * no test sees another's data. Each test initializes LocalizationProvider, calls lateinit and
 * checks how it split the hours among the days, which days got a series and what the hours learned
 * about daylight. The hour count sets the shape of the last day: 62 hours give it 24, 39 give it
 * one.
 */
package zenletia.zenletia.Cast

import Attributes.Weather.WeatherPoint
import Cast.Day.DayCast
import Cast.Hour.HourCast

import Props.Endpoint
import Props.Levels.Cloudiness
import Props.Levels.PIntensity

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4

import dependencies.LocalizationProvider

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Props.Point.PercentagePoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

import networking.sources.DecodedWeather
import networking.sources.Source

import libs.Enums.Extrema

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ForecastLateinitTest {
    /**
     * A fixed start keeps the day split known: 10:00 leaves 14 hours, 10:00 to 23:00, for the
     * first day.
     */
    private val start = LocalDateTime(2026, 12, 14, 10, 0)

    /**
     * Steps on the UTC instant and reads it back in UTC, so at(14) is Tuesday 00:00 and at(-10) is
     * Monday 00:00.
     */
    private fun at(hours: Int) = TimePoint(start.toInstant(TimeZone.UTC).plus(hours, DateTimeUnit.HOUR).toLocalDateTime(TimeZone.UTC))

    /**
     * Celsius points under the TEMPERATURE endpoint, the endpoint the second test looks up.
     */
    private fun temperature(value: Double) = TemperaturePoint(value, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)

    /**
     * From 10:00 on a Monday: [hours] hours, rain from 13:00 to 15:00 each day, clouds otherwise; the
     * three days the hours reach, with the sun up from 8:00 to 16:00.
     */
    private fun forecast(hours: Int = 62): Forecast = Forecast(Source.MET_NORWAY).apply {
        // Made the shared forecast before any cast is added; resetShared replaces it after each
        // test.
        Forecast.shared = this
        (0 until hours).forEach { offset ->
            hourly.hours.add(HourCast().apply {
                time = at(offset)
                // The range is inclusive: 13:00, 14:00 and 15:00 are wet, three hours a day.
                val rains = time.hr in 13..15
                weather = WeatherPoint(
                    "code",
                    decoded = DecodedWeather(
                        if (rains) listOf(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT)) else listOf(Cloudy(Cloudiness.MOSTLY)),
                        listOf()
                    )
                )
                // The hour of day as degrees, so 14:00 reads 14° and 00:00 reads 0°; no hour goes
                // above the daily cast's 23°.
                temperature = temperature(time.hr.toDouble())
                precipProbability = PercentagePoint(if (rains) 80.0 else 10.0, Endpoint.PRECIP_PROBABILITY)
            })
        }
        (0 until 3).forEach { offset ->
            daily.days.add(DayCast().apply {
                // offset * 24 - 10 steps back from 10:00 to midnight, so day 0 starts Monday 00:00
                // and day 2 Wednesday 00:00; sunrise is 08:00 and sunset 16:00 each day.
                time = at(offset * 24 - 10)
                sunrise = at(offset * 24 - 2)
                sunset = at(offset * 24 + 6)
                weather = WeatherPoint("code", decoded = DecodedWeather(listOf(Cloudy(Cloudiness.MOSTLY)), listOf()))
                temperatureMax = temperature(23.0)
                temperatureMin = temperature(0.0)
            })
        }
        // currently takes the first hour's time and weather, 10:00 Monday under clouds.
        currently.time = at(0)
        currently.weather = hourly.hours.first().weather
    }

    @After
    fun resetShared() {
        // A fresh forecast, so the next test doesn't start from this one's hours and days.
        Forecast.shared = Forecast(Source.MET_NORWAY)
    }

    @Test
    fun lateinitDividesTheHoursIntoDaysAndGivesEachItsSeries() {
        // Initialized from the Robolectric application context before the forecast is built and
        // lateinit runs.
        LocalizationProvider.initialize(LocalizationProvider(ApplicationProvider.getApplicationContext()))
        // 62 hours split 14 + 24 + 24 over Monday, Tuesday and Wednesday.
        val forecast = forecast()

        assertTrue(forecast.lateinit())

        val (today, tomorrow, last) = forecast.daily.days
        // The indices are inclusive: 0..13 are Monday's 14 hours, 14..37 Tuesday's 24.
        assertEquals(0 to 13, today.firstHourIndex to today.lastHourIndex)
        assertEquals(14 to 37, tomorrow.firstHourIndex to tomorrow.lastHourIndex)
        assertEquals(14, today.series!!.data.forecast.size)
        assertTrue(tomorrow.hasFullDaySeries)
        assertEquals(1, tomorrow.daysFromToday)
        // Today starts at 10:00, and the expected list is every timeframe in Timeframe.all but the
        // first.
        assertEquals(Timeframe.all.drop(1), today.timeframes)
        // The afternoon's rain makes each day's series wet, and a day with a series takes its icon.
        assertTrue(tomorrow.series!!.data.forecast.any { it.weather.isCondition(Macro.PRECIPITATION) })
        assertEquals(tomorrow.series!!.icon.z, tomorrow.icon)
        assertNotNull(last.series)
        // One afternoon per day, three here.
        assertEquals(3, forecast.afternoons.size)
        // The forecast's series list holds each day's series in day order.
        assertEquals(forecast.daily.days.map { it.series }, forecast.series)
        // The hours know their place in the forecast and their daylight.
        assertEquals(Timeframe.LIGHT, forecast.hourly.hours[4].time.macro.visualTimeframe)
        assertEquals(Timeframe.DARK, forecast.hourly.hours[8].time.macro.visualTimeframe)
        assertEquals(start.date, forecast.time.today)
        assertNull(forecast.alerts.list.firstOrNull())
    }

    @Test
    fun aDayWithOneHourHasNoSeriesAndShowsTheSourcesValues() {
        LocalizationProvider.initialize(LocalizationProvider(ApplicationProvider.getApplicationContext()))
        // 39 hours: 14 for Monday, 24 for Tuesday and one, Wednesday 00:00 at index 38, for the
        // last day.
        val forecast = forecast(hours = 39)

        assertTrue(forecast.lateinit())

        val last = forecast.daily.days.last()
        assertEquals(listOf(forecast.hourly.hours.last()), forecast.hourly.hours.filter { it.time.day == last.index })
        assertNull(last.series)
        // With no series, the maximum is the daily cast's own 23° point itself, not a value from
        // the single 00:00 hour, which reads 0°.
        assertSame(last.temperatureMax, last[Endpoint.TEMPERATURE, Extrema.MAX, true])
    }
}
