package networking

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dependencies.LocalizationProvider
import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity
import Props.Endpoint
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import libs.Enums.Duration
import location.Location
import networking.WeatherClient.RequestType
import networking.sources.Cache
import networking.sources.CachedResponse
import networking.sources.Source
import networking.sources.appleWeather.AppleWeather
import networking.sources.foreca.Foreca
import networking.sources.metNorway.MetNorway
import networking.sources.metOffice.MetOffice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.server.StandInServer
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings

/**
 * The decoders' rules on hand-made responses: past times dropped, missing fields, period amounts
 * that end at their time, units, the kind of wet minutes in a dry hour, and the alignment source
 * put on the primary forecast's clock.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DecoderRulesTest {
    private val zone = "Europe/Oslo"
    private val now = Clock.System.now()
    /**
     * floorMod removes the seconds past the hour, even for negative epochs. For example, 7,250 s
     * floors to 7,200 s.
     */
    private val hourStart = Instant.fromEpochSeconds(now.epochSeconds - Math.floorMod(now.epochSeconds, 3600L))

    /**
     * These are read when the instance is built, before setUp changes the location, so tearDown
     * restores what was there before.
     */
    private val savedLocation = settings.location.value
    private val savedSource = settings.source.value

    @Before
    fun setUp() {
        // The provider is set up before each test, because the wet-minutes test reads a summary's
        // text.
        LocalizationProvider.initialize(LocalizationProvider(ApplicationProvider.getApplicationContext()))
        // Decoders take the zone of the location in settings, as the last test shows when it moves
        // the location to Tokyo.
        settings.setLocation(Location(59.91, 10.75, "Oslo", "Norway", "NO", zone))
    }

    @After
    fun tearDown() {
        settings.setLocation(savedLocation)
        settings.setSource(savedSource)
    }

    private fun hour(offset: Int) = Instant.fromEpochSeconds(hourStart.epochSeconds + offset * 3600L)

    /**
     * Each pair becomes one cached response for the source. Its body is the JSON text, and its
     * time is now in Oslo's local time.
     */
    private fun cache(source: Source, vararg entries: Pair<RequestType, JsonObject>) = Cache(entries.map { (type, body) ->
        CachedResponse(source, type, body.toString(), now.toLocalDateTime(TimeZone.of(zone)))
    })

    /**
     * Writes one timeseries row per offset, with air temperature 10 plus the offset, so a
     * temperature shows which hour survived: offset 2 reads 12.0. withDetails decides, offset by
     * offset, whether the instant block is written.
     */
    private fun metNorwayRows(vararg offsets: Int, withDetails: (Int) -> Boolean = { true }) = buildJsonObject {
        putJsonObject("properties") {
            putJsonArray("timeseries") {
                offsets.forEach { offset ->
                    addJsonObject {
                        put("time", hour(offset).toString())
                        putJsonObject("data") {
                            if (withDetails(offset)) putJsonObject("instant") {
                                putJsonObject("details") { put("air_temperature", 10.0 + offset) }
                            }
                        }
                    }
                }
            }
        }
    }

    @Test
    fun metNorwayDropsPastRowsAndRowsWithoutDetails() {
        val body = metNorwayRows(-3, -1, 0, 1, 2, withDetails = { it != 1 })
        val forecast = MetNorway.decode(cache(Source.MET_NORWAY, RequestType.BATCH to body))!!
        // -3 and -1 are past, 1 has no instant details.
        assertEquals(listOf(10.0, 12.0), forecast.hourly.hours.map { (it.temperature as TemperaturePoint).raw })
        // The first hour kept stands for now.
        assertEquals(10.0, (forecast.currently.temperature as TemperaturePoint).raw, 0.0)
        // Without a location forecast there is nothing to decode.
        assertNull(MetNorway.decode(cache(Source.MET_NORWAY, RequestType.SOLAR to buildJsonObject { })))
    }

    @Test
    fun forecaHourReadsTheAmountOfThePeriodEndingAnHourLater() {
        val hourly = buildJsonObject {
            putJsonArray("forecast") {
                // Amounts are stamped at -2, 0, 1 and 2 hours. Only row 1 leaves out its
                // temperature.
                listOf(-2 to 9.0, 0 to 1.5, 1 to 2.5, 2 to -1.0).forEach { (h, amount) ->
                    addJsonObject {
                        put("time", hour(h).toString())
                        put("precipAccum", amount)
                        if (h != 1) put("temperature", 5.0)
                    }
                }
            }
        }
        val forecast = Foreca.decode(cache(Source.FORECA, RequestType.HOURLY to hourly))!!
        val hours = forecast.hourly.hours
        // The past hour is dropped; the hour starting now reads the entry stamped an hour later.
        assertEquals(3, hours.size)
        // The expected point uses the decoded point's endpoint, millimetre unit and hourly
        // liquid-equivalent accumulation type, so the two dec values are compared like for like.
        // Its 2.5 is the amount stamped at +1.
        val amount = VolumePoint(Endpoint.PRECIP_ACCUMULATION, 2.5, Unit.VolumeUnit(Volume.mm), VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.HOUR))
        assertEquals(amount.dec, hours[0].liquidEquivalentPrecipAccumulation!!.dec, 1e-9)
        // A negative amount is no amount, and the last hour has no period ending after it.
        assertNull(hours[1].liquidEquivalentPrecipAccumulation)
        assertNull(hours[2].liquidEquivalentPrecipAccumulation)
        // A missing field leaves its point unset.
        assertNull(hours[1].temperature)
        // Without current conditions, now stands for their time.
        assertTrue(forecast.currently.isTimeKnown)
    }

    @Test
    fun appleKeepsAnObservationFromEarlierToday() {
        // An observation older than now (here midnight), as a cache read later in the day holds.
        val asOf = now.toLocalDateTime(TimeZone.of(zone)).date.atStartOfDayIn(TimeZone.of(zone))
        val body = buildJsonObject { putJsonObject("currentWeather") { put("asOf", asOf.toString()); put("temperature", 7.5) } }
        val forecast = AppleWeather.decode(cache(Source.APPLE_WEATHER, RequestType.BATCH to body))!!
        // The reading from midnight is still used as the current temperature, even though its time
        // is past.
        assertEquals(7.5, (forecast.currently.temperature as TemperaturePoint).raw, 0.0)
    }

    @Test
    fun forecaShowersRankBetweenLightAndHeavy() {
        val hourly = buildJsonObject {
            putJsonArray("forecast") {
                // The list index is also the hour offset, so the three symbols fall on hours 0, 1
                // and 2.
                listOf("d210", "d220", "d230").forEachIndexed { h, symbol -> addJsonObject { put("time", hour(h).toString()); put("symbol", symbol) } }
            }
        }
        val hours = Foreca.decode(cache(Source.FORECA, RequestType.HOURLY to hourly))!!.hourly.hours
        val rain = hours.map { it.weather.conditions.single() as Precipitation }
        // Sorting by intensity amount must leave the order unchanged, so the amounts rise from the
        // first hour to the last.
        assertEquals(rain.sortedBy { it.intensity.amount }, rain)
        assertTrue(rain[1].hasShoweryPattern)
    }

    @Test
    fun wetMinutesOfAnHourDryOfItsOwnTakeTheKindOfTheNextWetHour() {
        val tz = TimeZone.of(zone)
        // Dry this hour, light snow from the next on, and every minute of the next hour wet.
        val hourly = buildJsonObject {
            putJsonArray("forecast") { (0..3).forEach { h -> addJsonObject { put("time", hour(h).toString()); put("symbol", if (h == 0) "n200" else "n212") } } }
        }
        // Sixty minute rows with rate 0.3, starting at the current minute. Dividing by 60 and
        // multiplying by 60 floors to the minute: 125 s becomes 120 s.
        val minutely = buildJsonObject {
            putJsonArray("forecast") {
                (0 until 60).forEach { m -> addJsonObject { put("time", Instant.fromEpochSeconds(now.epochSeconds / 60 * 60 + m * 60L).toString()); put("precipRate", 0.3) } }
            }
        }
        // Three days from today, with sunrise eight hours and sunset sixteen hours after local
        // midnight.
        val daily = buildJsonObject {
            putJsonArray("forecast") {
                (0..2).map { now.toLocalDateTime(tz).date.plus(DatePeriod(days = it)) }.forEach { date ->
                    addJsonObject {
                        put("date", date.toString())
                        put("sunriseEpoch", date.atStartOfDayIn(tz).epochSeconds + 8 * 3600)
                        put("sunsetEpoch", date.atStartOfDayIn(tz).epochSeconds + 16 * 3600)
                    }
                }
            }
        }
        val forecast = Foreca.decode(cache(Source.FORECA, RequestType.HOURLY to hourly, RequestType.MINUTELY to minutely, RequestType.DAILY to daily))!!
        val previous = Forecast.shared
        // Forecast.shared is global, so it is swapped in only for these checks. finally restores
        // it even when an assertion fails.
        Forecast.shared = forecast
        try {
            assertTrue(forecast.lateinit())
            val text = forecast.minutely.series!!.summary.substrings.joinToString(" ").lowercase()
            // The summary text is passed as the failure message, so a failure shows what was
            // produced. Snow must appear, and rain must not.
            assertTrue(text, "snow" in text && "rain" !in text)
        } finally {
            Forecast.shared = previous
        }
    }

    @Test
    fun metOfficeReadsPressureInPascalsAndItsWeatherCodes() {
        val body = buildJsonObject {
            put("type", "FeatureCollection")
            putJsonArray("features") {
                addJsonObject {
                    putJsonObject("properties") {
                        putJsonArray("timeSeries") {
                            listOf(-1, 0, 1).forEach { h ->
                                addJsonObject {
                                    // Times are written without seconds: T12:00:00Z becomes
                                    // T12:00Z.
                                    put("time", hour(h).toString().replace(":00:00Z", ":00Z"))
                                    // This pressure is in pascals, and it is expected back as
                                    // 1013.0 after dividing by 100.
                                    put("mslp", 101_300.0)
                                    // Only the hour at 0 gets code 12. The past hour and the hour
                                    // at 1 get 99.
                                    put("significantWeatherCode", if (h == 0) 12 else 99)
                                }
                            }
                        }
                    }
                }
            }
        }
        val forecast = MetOffice.decode(cache(Source.MET_OFFICE, RequestType.HOURLY to body))!!
        // The row at -1 is past, which leaves the hours at 0 and 1.
        assertEquals(2, forecast.hourly.hours.size)
        assertEquals(1013.0, (forecast.hourly.hours[0].pressure as PressurePoint).raw, 1e-9)
        // Code 12 is light rain; an unknown code gives weather without conditions.
        assertTrue(forecast.hourly.hours[0].weather.conditions.isNotEmpty())
        assertTrue(forecast.hourly.hours[1].weather.conditions.isEmpty())
    }

    @Test
    fun anAlignmentSourceIsPutOnThePrimaryForecastsClock() {
        // The server is stopped in finally, even when a check fails.
        val server = StandInServer().start().pointApp()
        try {
            settings.setSource(Source.MET_OFFICE)
            val handler = NetworkHandler(createHttpClient())
            // The !! fails the test if refresh returns null.
            runBlocking { handler.refresh(settings.location.value, Source.MET_OFFICE) }!!
            // The aligned forecast came from the other source.
            assertEquals(NetworkHandler.alignmentSourceFor(Source.MET_OFFICE), handler.alignmentFlow.value!!.source)

            // The location moves to Tokyo after the refresh. A plain decode follows the new zone,
            // while the alignment decode stays on Oslo, the zone of the forecast refreshed above.
            settings.setLocation(Location(35.68, 139.69, "Tokyo", "Japan", "JP", "Asia/Tokyo"))
            val body = metNorwayRows(0, 1, 2)
            val aligned = MetNorway.decode(cache(Source.MET_NORWAY, RequestType.BATCH to body), isAlignment = true)!!
            val own = MetNorway.decode(cache(Source.MET_NORWAY, RequestType.BATCH to body))!!
            assertEquals(TimeZone.of(zone), aligned.time.tz.raw)
            assertEquals(TimeZone.of("Asia/Tokyo"), own.time.tz.raw)
            // The same row therefore reads as different local times in the two zones.
            assertNotEquals(aligned.hourly.hours[0].time.datetime, own.hourly.hours[0].time.datetime)
        } finally {
            server.stop()
        }
    }
}
