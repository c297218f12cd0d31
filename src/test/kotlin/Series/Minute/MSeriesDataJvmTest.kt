package Series.Minute

import Attributes.Weather.WeatherPoint
import Cast.Hour.HourCast
import Cast.Minute.MinuteCast

import Props.Endpoint
import Props.Levels.Cloudiness
import Props.Levels.PIntensity

import com.zenletia.zenletia.android.PlainJvm

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.TimePoint

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

import libs.Enums.Duration
import libs.Enums.Extrema
import libs.Enums.Fidelity

import networking.sources.DecodedWeather
import networking.sources.Source

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category

/**
 * The next hour's precipitation as the minutes' data and event stream tell it: when it starts,
 * pauses, restarts and stops, and which intensity peaks and prevails.
 */
@Category(PlainJvm::class)
class MSeriesDataJvmTest {
    private val start = LocalDateTime(2026, 12, 14, 10, 0)
    private val clouds = Cloudy(Cloudiness.MOSTLY)
    private val light = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT)
    private val heavy = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.HEAVY)
    private val snow = Precipitation(PKind.Snow, PIntensity.LIGHT)

    private fun at(minutes: Int) = start.toInstant(TimeZone.UTC).plus(minutes, DateTimeUnit.MINUTE).toLocalDateTime(TimeZone.UTC)

    private fun weather(condition: Condition) = WeatherPoint("code", decoded = DecodedWeather(listOf(condition), listOf()))

    /**
     * The shared forecast with one minute per condition from 10:00, and the two hours after them
     * with the given weather.
     */
    private fun data(minutes: List<Condition>, nextHour: Condition = clouds): MSeriesData {
        Forecast.shared = Forecast(Source.MET_NORWAY).apply {
            minutes.forEachIndexed { offset, condition ->
                minutely.minutes.add(MinuteCast().apply {
                    time = TimePoint(at(offset), Duration.MINUTE)
                    index = offset
                    weather = weather(condition)
                })
            }
            (0 until 2).forEach { hour ->
                hourly.hours.add(HourCast().apply {
                    time = TimePoint(at(hour * 60), Duration.HOUR)
                    weather = weather(if (hour == 0) minutes.first() else nextHour)
                })
            }
        }
        return MSeriesData(arrayOf(Endpoint.PRECIP_INTENSITY), Fidelity.HI)
    }

    @After
    fun resetShared() {
        Forecast.shared = Forecast(Source.MET_NORWAY)
    }

    @Test
    fun rainStartingLaterAndStoppingBeforeTheHourEnds() {
        // Dry for 20 minutes, light rain for 25, then dry again.
        val data = data(List(20) { clouds } + List(25) { light } + List(15) { clouds })

        assertTrue(data.isWet())
        assertFalse(data.isWetInFirstMinute())
        assertTrue(data.isDryInLastMinute())
        assertFalse(data.isWetAfterSeries())
        assertEquals(at(20), data.firstWetMinute!!.datetime)
        assertEquals(at(0), data.firstDryMinute!!.datetime)
        // The minute the rain gives way to a dry one.
        assertEquals(at(45), data.lastDryMinute!!.datetime)
        assertNull(data.firstRestart)

        val stream = data.pstream
        assertEquals(1, stream.count)
        assertEquals(20, stream.intervalBeforeFirst)
        assertEquals(at(45), stream.firstStop!!.datetime)
        assertFalse(stream.isContinuingOut())
        assertFalse(stream.anyChanges())
        assertEquals(light, stream.prevalentCondition)
    }

    @Test
    fun rainThatPausesRestartsHeavierAndGoesOnPastTheHour() {
        // Light rain from the start, a 10-minute pause, then heavy rain to the end and beyond.
        val data = data(List(15) { light } + List(10) { clouds } + List(35) { heavy }, nextHour = heavy)

        assertTrue(data.isWetInFirstMinute())
        assertFalse(data.isDryInLastMinute())
        assertTrue(data.isWetAfterSeries())
        assertEquals(at(15), data.firstDryMinute!!.datetime)
        assertEquals(at(25), data.firstRestart!!.datetime)
        // Wet to the last minute: the last minute stands for the minute it dries.
        assertEquals(at(59), data.lastDryMinute!!.datetime)

        val stream = data.pstream
        assertEquals(2, stream.count)
        assertEquals(0, stream.intervalBeforeFirst)
        assertEquals(10, stream.events[1].priorInterval)
        assertTrue(stream.isContinuingOut())
        assertTrue(stream.anyChanges())
        assertFalse(stream.anyChangeInKind())
        // Heavy rain lasts longest and is the strongest; light rain is the weakest and comes first.
        assertEquals(PIntensity.HEAVY, stream.peakIntensity.intensity)
        assertEquals(PIntensity.HEAVY, stream.prevalentIntensity.intensity)
        assertEquals(PIntensity.LIGHT, stream.nadirIntensity.intensity)
        assertEquals(PIntensity.LIGHT, stream.firstIntensity.intensity)
        assertTrue(stream.isPeakIntensityPrevalent())
        assertFalse(stream.isPeakIntensityInstant())
        assertFalse(stream.isNadirIntensityPrevalent())
        assertEquals(1, stream.numLevels(Extrema.MIN))
        assertEquals(0, stream.numLevels(Extrema.MAX))
        assertEquals(heavy, stream.peakCondition)
        assertEquals(stream.events[1], stream.prevalentIntensityEvent)
    }

    @Test
    fun rainTurningToSnowMixesThePrecipitation() {
        val data = data(List(30) { light } + List(30) { snow })

        val stream = data.pstream
        assertEquals(1, stream.count)
        assertTrue(stream.anyChangeInKind())
        assertTrue(stream.isPrecipitationMixed())
        assertFalse(stream.isRainMixed())
        assertFalse(stream.doPKindsOverlap())
        // Equal time: the first kind prevails, and the minutes have no one kind.
        assertEquals(PKind.Rain(RKind.NORMAL), stream.prevalendKind.kind)
        assertTrue(stream.isPrevalentKindInstant())
        assertEquals(zenletia.zenletia.Attributes.Condition.SimplePKind.PRECIPITATION, data.pkind)
    }
}
