package Series

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity
import Attributes.Weather.WeatherPoint
import Cast.Day.DayCast
import Cast.Hour.HourCast
import Cast.Minute.MinuteCast

import Props.Endpoint
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.PIntensity

import Series.Coverage.DSeriesCoverage
import Series.Day.DaySeries
import Series.Precip.PEventParallelStream
import Series.Precip.PEventStream

import reports.ReportController
import reports.series.HourSeriesReport

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4

import dependencies.LocalizationProvider

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

import libs.Enums.Duration

import networking.sources.DecodedWeather
import networking.sources.Source

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The forecast text that rows, headers and reports show, computed from a forecast built of casts
 * and linked by [Forecast.lateinit]: the next hour's precipitation (minutes), the hour series of
 * each day and day series over several days.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SeriesSummaryTest {
    // Friday 18 December 2026, 10:00; the forecast's days are Friday to Sunday.
    private val start = LocalDateTime(2026, 12, 18, 10, 0)
    private val clouds = Cloudy(Cloudiness.MOSTLY)
    private val sun = Clear(Clarity.FULLY)
    private val rain = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT)

    private fun at(minutes: Int, res: Duration = Duration.MINUTE) =
        TimePoint(start.toInstant(TimeZone.UTC).plus(minutes, DateTimeUnit.MINUTE).toLocalDateTime(TimeZone.UTC), res)

    private fun weather(condition: Condition) = WeatherPoint("code", decoded = DecodedWeather(listOf(condition), listOf()))

    private fun temperature(value: Double) = TemperaturePoint(value, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)

    /**
     * From Friday 10:00: [minutes] one per condition, 62 hours with [hourOf] by hour index, the
     * three days with [dayOf] by day index and daily highs of [highs], sun up from 8:00 to 16:00.
     */
    private fun forecast(
        minutes: List<Condition> = listOf(),
        hourOf: (Int) -> Condition = { clouds },
        highs: List<Double> = listOf(10.0, 10.0, 10.0),
        dayOf: (Int) -> Condition = { clouds }
    ): Forecast = Forecast(Source.MET_NORWAY).apply {
        Forecast.shared = this
        minutes.forEachIndexed { offset, condition ->
            minutely.minutes.add(MinuteCast().apply { time = at(offset); weather = weather(condition) })
        }
        (0 until 62).forEach { offset ->
            hourly.hours.add(HourCast().apply {
                time = at(offset * 60, Duration.HOUR)
                weather = weather(hourOf(offset))
                temperature = temperature(highs[(offset + 10) / 24] - if (time.hr in 10..15) 0.0 else 4.0)
            })
        }
        highs.forEachIndexed { day, high ->
            daily.days.add(DayCast().apply {
                time = at((day * 24 - 10) * 60, Duration.DAY)
                sunrise = at((day * 24 - 2) * 60)
                sunset = at((day * 24 + 6) * 60)
                weather = weather(dayOf(day))
                temperatureMax = temperature(high)
                temperatureMin = temperature(high - 6)
            })
        }
        currently.time = at(0)
        currently.weather = weather(minutes.firstOrNull() ?: clouds)
        assertTrue(lateinit())
    }

    @Before
    fun localization() {
        LocalizationProvider.initialize(LocalizationProvider(ApplicationProvider.getApplicationContext()))
    }

    @After
    fun resetShared() {
        Forecast.shared = Forecast(Source.MET_NORWAY)
    }

    /** The next hour's long text, as the minutes' series that [Forecast.lateinit] makes tells it. */
    private fun nextHour(minutes: List<Condition>): List<String> = forecast(minutes).minutely.series!!.summary.substrings

    @Test
    fun nextHourPrecipitationStartingAndStopping() {
        assertEquals(listOf("Light rain for the hour."), nextHour(List(60) { rain }))
        // Starting within a quarter hour the text counts the minutes, later it names the time.
        assertTrue(nextHour(List(8) { clouds } + List(52) { rain }).single().startsWith("Light rain starting in 10 minutes"))
        val later = nextHour(List(20) { clouds } + List(25) { rain } + List(15) { clouds }).single()
        assertTrue(later, later.startsWith("Light rain starting around 10:20") && later.contains("Dry from 10:45"))
        // Stopping: the minutes until it stops, rounded to five.
        assertEquals(listOf("Light rain stopping in 10 minutes."), nextHour(List(12) { rain } + List(48) { clouds }))
        // A pause from the third minute that lasts a quarter hour.
        val pause = nextHour(List(3) { rain } + List(15) { clouds } + List(42) { rain }).single()
        assertEquals("Light rain pausing shortly starting again soon after, coming and going.", pause)
        // A dry hour has no series.
        assertNull(forecast(List(60) { clouds }).minutely.series)
    }

    @Test
    fun precipitationOutlookFromWetMinutesAndDryHours() {
        val shared = forecast(List(20) { clouds } + List(25) { rain } + List(15) { clouds })
        val stream = PEventParallelStream(PEventStream(shared.minutely.minutes), PEventStream(shared.hourly.hours))
        stream.setStrings()
        assertTrue(stream.substrings.toString(), stream.substrings.first().startsWith("light rain at 10:20"))
    }

    @Test
    fun hourSeriesOfADayNameItsConditions() {
        assertEquals(listOf("Mostly cloudy throughout."), forecast().daily.days[1].summary)
        val wet = forecast(hourOf = { if ((it + 10) % 24 in 13..15) rain else clouds }).daily.days[1]
        assertEquals("Mostly cloudy.", wet.summary.first())
        assertTrue(wet.summary[1], wet.summary[1].startsWith("Light rain from 1:00"))
        assertEquals(listOf("mostly cloudy, light rain"), wet.shortSummary)

        // Clear until 5:00, then snow of another amount each hour, heavy from 19:00: each
        // condition counts its hours whatever their amounts, and is named once.
        val snow = { hour: Int ->
            val amount = VolumePoint(Endpoint.PRECIP_ACCUMULATION, hour / 10.0, Unit.VolumeUnit(Volume.mm), VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.HOUR))
            Precipitation(PKind.Snow, if (hour < 19) PIntensity.MODERATE else PIntensity.HEAVY, amount)
        }
        val snowy = forecast(hourOf = { ((it + 10) % 24).let { hour -> if (hour < 5) sun else snow(hour) } }).daily.days[1].summary
        assertEquals("Snow.", snowy.first())
        assertEquals(1, snowy.count { it.startsWith("Heavy snow from 7:00") })
        assertTrue(snowy.toString(), snowy.none { it.startsWith("Snow from") })
    }

    @Test
    fun daySeriesTextForWeekendAndTemperatureStreaks() {
        // Clear Friday and Saturday, rain on Sunday, each day warmer than the one before.
        forecast(hourOf = { if ((it + 10) / 24 == 2) rain else sun }, highs = listOf(8.0, 12.0, 18.0), dayOf = { if (it == 2) rain else sun })
        val weekend = DaySeries(DSeriesCoverage.Weekend()).summary
        assertEquals("Clear on Saturday, light rain on Sunday.", weekend.substrings[0])
        assertTrue(weekend.substrings[1], weekend.substrings[1].contains("warmer, reaching") && weekend.substrings[1].endsWith("on Sunday."))
        assertEquals(listOf("clear Saturday, light rain Sunday – brief rain"), weekend.shorts)

        // A cloudy three days that warm up: the condition with the end of the streak.
        forecast(highs = listOf(8.0, 12.0, 18.0))
        val warming = DaySeries(DSeriesCoverage.Next(3)).summary.substrings.single()
        assertTrue(warming, warming.startsWith("Mostly cloudy, much warmer at ") && warming.endsWith(" by Sunday."))

        // Rain on two of the three days makes precipitation the series' condition.
        forecast(dayOf = { if (it > 0) rain else clouds })
        val wet = DaySeries(DSeriesCoverage.Next(3))
        assertEquals(2, wet.data.numWetDays)
        assertEquals(listOf("Precipitation continuing into next week."), wet.summary.substrings)

        // Clear every day of the weekend, with the same highs.
        forecast(dayOf = { sun }, hourOf = { sun })
        assertEquals(listOf("Clear this weekend.", "Highs of 50° both days."), DaySeries(DSeriesCoverage.Weekend()).summary.substrings)
    }

    @Test
    fun aWeekendOfHeavyThenLightRainNamesSaturdayTheHeaviest() {
        val heavy = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.HEAVY)
        val byDay = { day: Int -> when (day) { 1 -> heavy; 2 -> rain; else -> clouds } }
        forecast(hourOf = { byDay((it + 10) / 24) }, dayOf = byDay)
        assertEquals(listOf("Heaviest on Saturday."), DaySeries(DSeriesCoverage.Weekend()).summary.addendum)
    }

    @Test
    fun aSingleExtremeDayIsNamedInTheDaySeriesLevels() {
        // One hot day out of three: named by its day, not as a stretch.
        forecast(highs = listOf(10.0, 10.0, 35.0))
        assertEquals("mostly mild, extremely hot on Sunday", DaySeries(DSeriesCoverage.Next(3)).summary.levels[Endpoint.TEMPERATURE]!!.joinToString())
    }

    @Test
    fun daySeriesWithNothingNoteworthyHasAShortText() {
        // Three cloudy days, no rain or storm: the short text is the condition alone.
        forecast()
        assertEquals(listOf("mostly cloudy"), DaySeries(DSeriesCoverage.Next(3)).summary.shorts)
    }

    @Test
    fun anHourSeriesReportShowsTheTextAndFollowsTheChosenEndpoint() {
        val series = forecast(hourOf = { if ((it + 10) % 24 in 13..15) rain else clouds }).daily.days[1].series!!
        val controller = ReportController(Endpoint.TEMPERATURE)
        val report = HourSeriesReport("Saturday", series, Endpoint.TEMPERATURE, controller)

        assertEquals("Mostly cloudy. Light rain from 1:00", report.summary!!.substringBefore("\u202F").substringBefore(" PM"))
        assertEquals("Mostly cloudy, light rain.", report.short)
        assertEquals(Endpoint.TEMPERATURE, report.lineChart!!.endpoint)
        assertEquals(24, report.lineChart!!.points.size)

        // Another endpoint: the controller the reports share follows, and the values are the
        // series' extremes.
        report.changeEndpoint(Endpoint.HUMIDITY)
        assertEquals(Endpoint.HUMIDITY, controller.endpoint.value)
        assertEquals(Endpoint.HUMIDITY, report.endpoint.value)
        assertEquals(report.summary, report.short)
        assertNull(report.valuePrimary)
        assertTrue(report.lineChart!!.points.isEmpty())
    }
}
