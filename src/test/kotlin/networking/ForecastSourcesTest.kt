package networking

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dependencies.LocalizationProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import libs.Enums.Extrema
import location.Location
import networking.location.LocationFetcher
import networking.sources.Source
import Props.Endpoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.server.StandInServer
import stubs.server.SyntheticWeather
import stubs.server.plusSeconds
import stubs.server.startOfHour
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.settings

/**
 * A forecast from each source through [NetworkHandler] and [WeatherClient], place search through
 * [LocationFetcher], all against the stand-in server.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ForecastSourcesTest {
    private lateinit var server: StandInServer
    private val savedLocation = settings.location.value

    @Before
    fun setUp() {
        // What MyApplication makes at start: the decoders' point labels read strings through it.
        LocalizationProvider.initialize(LocalizationProvider(ApplicationProvider.getApplicationContext()))
        server = StandInServer().start().pointApp()
        // Foreca's token outlives a test: each test asks for its own.
        WeatherClient::class.java.getDeclaredField("forecaToken").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        server.stop()
        settings.setLocation(savedLocation)
    }

    /** A place per test, so that no test reuses another's cached forecast. */
    private fun place(latitude: Double, longitude: Double, timezone: String) =
        Location(latitude, longitude, "Place", "Country", "NO", timezone).also { settings.setLocation(it) }

    private fun load(source: Source, location: Location): Forecast {
        val handler = NetworkHandler(createHttpClient())
        val forecast = runBlocking { handler.refresh(location, source) }
        assertNotNull("no forecast from $source", forecast)
        forecast!!
        assertSame(forecast, handler.forecastFlow.value)
        assertSame(forecast, Forecast.shared)
        assertEquals(source, forecast.source)
        assertTrue(forecast.currently.isTimeKnown)
        assertTrue("hours from $source: ${forecast.hourly.hours.size}", forecast.hourly.hours.size >= 24)
        assertTrue("days from $source: ${forecast.daily.days.size}", forecast.daily.days.size >= 5)
        // Hours are kept from the start of the current hour on.
        val hourStart = Clock.System.now().toLocalDateTime(TimeZone.of(location.timezone)).let {
            kotlinx.datetime.LocalDateTime(it.year, it.monthNumber, it.dayOfMonth, it.hour, 0)
        }
        assertTrue(forecast.hourly.hours.first().time.datetime >= hourStart)
        assertTrue(forecast.hourly.hours.any { it.temperature != null })
        // Day rows draw the day form of their icons.
        assertTrue(forecast.daily.days.map { it.weather.icon.z }.toString(), forecast.daily.days.none { "night" in it.weather.icon.z })
        // A day in which the hours end before it does shows the source's daily values.
        if (forecast.hourly.hours.last().time.hr < 23) forecast.daily.days.first { it.index == forecast.hourly.hours.last().time.day }.let {
            assertSame(it[Endpoint.TEMPERATURE, Extrema.MAX], it[Endpoint.TEMPERATURE, Extrema.MAX, true])
        }
        return forecast
    }

    @Test
    fun appleWeatherGivesMinutesAndAlerts() {
        val forecast = load(Source.APPLE_WEATHER, place(40.71, -74.0, "America/New_York"))
        assertTrue(forecast.minutely.minutes.isNotEmpty())
        assertTrue(forecast.alerts.list.isNotEmpty())
        assertTrue(server.requests.any { it.startsWith("weatherkit.apple.com /api/v1/weather/") })
    }

    @Test
    fun metNorwayGivesSunAndMoonPerDay() {
        val forecast = load(Source.MET_NORWAY, place(59.91, 10.75, "Europe/Oslo"))
        assertTrue(forecast.daily.days.first().moonrise != null)
        assertTrue(server.requests.count { it.startsWith("api.met.no /weatherapi/sunrise/3.0/moon") } >= 5)
    }

    @Test
    fun xWeatherGivesAirQualityAlertsAndTheModelsPrecipitation() {
        // A place where the stand-in's model has moderate rain or snow two and three hours on,
        // past the hours that the next hour's minutes give their weather.
        val hour = Clock.System.now().epochSeconds.let { it - it % 3600 }
        val latitude = (0 until 200).map { 47.0 + it * 0.01 }.first { latitude ->
            (2..3).all { SyntheticWeather(latitude, -122.33).at(Instant.fromEpochSeconds(hour + it * 3600L)).precipitationRate in 0.6..3.9 }
        }
        val forecast = load(Source.X_WEATHER, place(latitude, -122.33, "America/Los_Angeles"))
        assertTrue(forecast.hourly.hours.any { it.airQuality != null })
        assertTrue(forecast.alerts.list.isNotEmpty())
        assertTrue(forecast.hourly.hours[2].weather.isCondition(Macro.PRECIPITATION))
        // Its days read their weather too: wet where they have precipitation.
        assertTrue(forecast.daily.days.all { it.weather.isCondition(Macro.PRECIPITATION) == (it.liquidEquivalentPrecipAccumulation!!.dec > 0) })
    }

    @Test
    fun forecaGivesAirQualityWarningsAndTheNextHour() {
        // A place where the stand-in's next hour is wet from now on.
        val latitude = (0 until 200).map { 43.0 + it * 0.01 }.first { SyntheticWeather(it, -3.7).at(Clock.System.now()).precipitationRate > 0 }
        val forecast = load(Source.FORECA, place(latitude, -3.7, "Europe/Madrid"))
        assertTrue(forecast.hourly.hours.any { it.airQuality != null })
        assertTrue(forecast.alerts.list.isNotEmpty())
        assertTrue(server.requests.first().startsWith("pfa.foreca.com /authorize/token"))
        // Minutes with a rate make the next hour's series and its text.
        assertTrue(forecast.minutely.hasPrecipitation())
        assertTrue(forecast.minutely.series!!.summary.substrings.isNotEmpty())
    }

    @Test
    fun wetMinutesTakeTheKindOfTheirHour() {
        // A place where snow falls through this hour and the next, in either hemisphere's winter.
        val hour = Clock.System.now().startOfHour()
        val weather = (0 until 3200).map { SyntheticWeather((if (it % 2 == 0) 1 else -1) * (50.0 + it / 2 * 0.01), 10.0) }.first { place ->
            listOf(hour, Clock.System.now(), hour.plusSeconds(3600)).map { place.at(it) }.all { it.snow && it.precipitationRate > 0 }
        }
        val forecast = load(Source.APPLE_WEATHER, place(weather.latitude, weather.longitude, weather.zoneId()))
        val text = forecast.minutely.series!!.summary.substrings.joinToString(" ")
        assertTrue(text, "snow" in text.lowercase() && "rain" !in text.lowercase())
    }

    @Test
    fun polarNightDaysAreZeroLengthAtNoonAndTheirHoursDark() {
        // A pole with polar night in the days shown (near an equinox, neither has it today); the
        // stand-ins give its days no sunrise or sunset.
        val today = Clock.System.now().toLocalDateTime(TimeZone.UTC).date
        val pole = listOf(89.9, -89.9).map { SyntheticWeather(it, 18.96) }
            .first { pole -> (0..6).any { pole.sunTimes(today.plus(it, DateTimeUnit.DAY)) == null } }
        listOf(Source.APPLE_WEATHER, Source.FORECA, Source.X_WEATHER).forEach { source ->
            val forecast = load(source, place(pole.latitude, pole.longitude, pole.zoneId()))
            val dark = forecast.daily.days.filter { it.sunrise.datetime.hour == 12 && it.sunset.datetime == it.sunrise.datetime }
            assertTrue("$source", dark.isNotEmpty())
            // Their hours are drawn as night.
            val hours = forecast.hourly.hours.filter { hour -> dark.any { it.time.datetime.date == hour.time.datetime.date } }
            assertTrue("$source: ${hours.map { it.weather.icon.z }}", hours.none { "_day" in it.weather.icon.z })
        }
    }

    @Test
    fun midnightSunDaysAreThePlacesOwnDay() {
        // A pole with midnight sun in the days shown, in a zone an hour from UTC.
        val today = Clock.System.now().toLocalDateTime(TimeZone.UTC).date
        val pole = listOf(89.9, -89.9).map { SyntheticWeather(it, 18.96) }
            .first { pole -> (0..6).map { today.plus(it, DateTimeUnit.DAY) }.any { pole.sunTimes(it) != null && pole.riseAndSet(it) == null } }
        listOf(Source.MET_OFFICE, Source.APPLE_WEATHER, Source.FORECA, Source.X_WEATHER).forEach { source ->
            val days = load(source, place(pole.latitude, pole.longitude, pole.zoneId())).daily.days
            assertTrue("$source: ${days.map { "${it.sunrise}–${it.sunset}" }}", days.any {
                it.sunrise.datetime == LocalDateTime(it.time.datetime.date, LocalTime(0, 0)) && it.sunset.datetime == LocalDateTime(it.time.datetime.date, LocalTime(23, 59))
            })
        }
    }

    @Test
    fun metOfficeGivesHoursAndDays() {
        load(Source.MET_OFFICE, place(51.51, -0.13, "Europe/London"))
        assertTrue(server.requests.any { it.endsWith("/point/daily") })
    }

    @Test
    fun aFreshCacheIsReusedWithoutAsking() = runBlocking {
        val client = WeatherClient(createHttpClient())
        val location = place(48.86, 2.35, "Europe/Paris")
        assertNotNull(client.pull(location, source = Source.MET_OFFICE))
        val asked = server.requests.size
        assertNotNull(client.pull(location, source = Source.MET_OFFICE))
        assertEquals(asked, server.requests.size)
        // Another place is fetched anew.
        assertNotNull(client.pull(place(52.52, 13.4, "Europe/Berlin"), source = Source.MET_OFFICE))
        assertTrue(server.requests.size > asked)
    }

    @Test
    fun airQualityAskedForIsFetchedOverAFreshCacheWithoutIt() = runBlocking {
        val client = WeatherClient(createHttpClient())
        val location = place(45.52, -122.68, "America/Los_Angeles")
        assertTrue(client.pull(location, source = Source.X_WEATHER)!!.hourly.hours.none { it.airQuality != null })
        assertTrue(client.pull(location, includeAqi = true, source = Source.X_WEATHER)!!.hourly.hours.any { it.airQuality != null })
        // A source without air quality reuses its fresh cache.
        assertNotNull(client.pull(location, source = Source.MET_OFFICE))
        val asked = server.requests.size
        assertNotNull(client.pull(location, includeAqi = true, source = Source.MET_OFFICE))
        assertEquals(asked, server.requests.size)
    }

    @Test
    fun aSlowerAnswerDoesNotOvertakeALaterChoice() = runBlocking {
        val handler = NetworkHandler(createHttpClient())
        val location = place(51.51, -0.13, "Europe/London")
        // Met Office's cache is fresh, so its answer comes before Apple's, asked for first.
        assertNotNull(WeatherClient(createHttpClient()).pull(location, source = Source.MET_OFFICE))
        val apple = launch { handler.refresh(location, Source.APPLE_WEATHER) }
        yield()
        assertNotNull(handler.refresh(location, Source.MET_OFFICE))
        apple.join()
        assertEquals(Source.MET_OFFICE, handler.forecastFlow.value.source)
    }

    @Test
    fun placeSearchFindsPlacesAndFillsInTheirCountry() = runBlocking {
        val fetcher = LocationFetcher()
        fetcher.fetch("bergen")
        assertEquals(3, fetcher.matches.size)
        assertTrue(fetcher.matches.all { "Bergen" in it.properties.label!! })
        // Region first, then the country (read from the label when the place gave none).
        assertTrue(fetcher.matches.all { it.properties.country!!.matches(Regex("Region .+, Zone \\d+")) })
    }
}
