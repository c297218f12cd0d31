package networking

import Props.Points.TimeZonePoint

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.settings

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import location.Location

import networking.sources.Cache
import networking.sources.CachedResponse
import networking.sources.ForecastLocationIdentity
import networking.sources.Source
import networking.sources.appleWeather.AppleWeather
import networking.sources.foreca.Foreca
import networking.sources.foreca.TokenResponse
import networking.sources.metNorway.MetNorway
import networking.sources.metOffice.MetOffice
import networking.sources.xWeather.XWeather

import java.io.IOException

/**
 * Fetches a forecast for a location from one weather source: the requests that source's decoder
 * reads, kept as a [Cache] of raw [CachedResponse]s and then decoded. A cache for the same source
 * and place younger than [MAXIMUM_CACHE_AGE_MILLIS] is reused without a request, unless it lacks
 * the air quality asked for; MET Norway's sun and moon entries for today and later are reused as
 * long as the place is the same.
 */
class WeatherClient(private val client: HttpClient) {

    /** What a cached response holds, so the decoder knows how to read it. */
    enum class RequestType {
        BATCH,
        CURRENT,
        MINUTELY,
        HOURLY,
        DAILY,
        AIR_QUALITY,
        ALERT,
        SOLAR,
        LUNAR,
    }

    companion object {
        /** Keeps past times when decoding, to read an old cache as if it were current. */
        const val DEBUG_CACHE = false

        /** How long a fetched forecast is reused for the same source and place. */
        const val MAXIMUM_CACHE_AGE_MILLIS = 10 * 60 * 1000L

        /** Days of MET Norway sun and moon data fetched, today included. */
        private const val ASTRONOMY_DAYS = 10

        private const val USER_AGENT = "Zenletia/1.0 (Android weather app)"

        /** The latest cache of each source, shared by every client of the process. */
        private val caches = mutableMapOf<Source, Cache>()

        /** Sources whose latest cache was fetched with air quality; guarded by [caches]. */
        private val aqiCaches = mutableSetOf<Source>()

        /** Foreca's access token and when it stops being valid. */
        private var forecaToken: Pair<String, Instant>? = null

        /** The latest cache fetched or reused for [source], for readers such as the widgets. */
        fun latestCache(source: Source): Cache? = synchronized(caches) { caches[source] }

        /**
         * Decodes [cache] with the decoder of [source]; [isAlignment] marks a secondary source
         * decoded to sit beside the primary forecast.
         */
        fun decode(cache: Cache, source: Source, isAlignment: Boolean = false): Forecast? = when (source) {
            Source.APPLE_WEATHER -> AppleWeather.decode(cache, isAlignment)
            Source.FORECA -> Foreca.decode(cache, isAlignment)
            Source.MET_NORWAY -> MetNorway.decode(cache, isAlignment)
            Source.MET_OFFICE -> MetOffice.decode(cache, isAlignment)
            Source.X_WEATHER -> XWeather.decode(cache, isAlignment)
        }

        private fun credential(name: String): String = System.getProperty("zenletia.$name").orEmpty()
    }

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The forecast of [location] from [source] (the selected one by default), with air quality
     * where the source has it and [includeAqi] asks for it. Null when a request is refused or
     * the answer can't be decoded; a failed connection throws an IOException.
     */
    suspend fun pull(
        location: Location,
        includeAqi: Boolean = false,
        source: Source = settings.source.value,
        isAlignment: Boolean = false,
    ): Forecast? {
        val cache = fetch(location, source, includeAqi) ?: return null
        return decode(cache, source, isAlignment)
    }

    /**
     * The cache of [source] for [location]: the stored one while it is fresh, else a new fetch.
     * Null when a request is refused.
     */
    suspend fun fetch(location: Location, source: Source, includeAqi: Boolean = false): Cache? {
        val now = Clock.System.now()
        val previous = latestCache(source)
        // Only Foreca and Xweather ask for air quality: their cache fetched without it lacks it.
        val lacksAqi = includeAqi && (source == Source.FORECA || source == Source.X_WEATHER) &&
            synchronized(caches) { source !in aqiCaches }
        if (previous != null && !lacksAqi &&
            previous.isRecentForForecastRequest(source, location, now.toEpochMilliseconds(), MAXIMUM_CACHE_AGE_MILLIS)) {
            return previous
        }
        val request = Request(location, source, now, previous?.takeIf { it.matchesForecastRequest(source, location) })
        val list = try {
            when (source) {
                Source.APPLE_WEATHER -> request.appleWeather()
                Source.FORECA -> request.foreca(includeAqi)
                Source.MET_NORWAY -> request.metNorway()
                Source.MET_OFFICE -> request.metOffice()
                Source.X_WEATHER -> request.xWeather(includeAqi)
            }
        } catch (e: RefusedException) {
            return null
        }
        val cache = Cache(list)
        synchronized(caches) {
            caches[source] = cache
            if (includeAqi) aqiCaches += source else aqiCaches -= source
        }
        return cache
    }

    /** A request answered with an error status. */
    private class RefusedException(message: String) : IOException(message)

    /**
     * The requests of one fetch: their shared coordinates, time stamps and place identity.
     */
    private inner class Request(
        val location: Location,
        val source: Source,
        val now: Instant,
        val previous: Cache?,
    ) {
        val timezone = TimeZonePoint(location.timezone)
        val latitude = location.latitude
        val longitude = location.longitude
        val coordinateKey = MetNorway.cacheKey(latitude.toString(), longitude.toString())

        fun cached(type: RequestType, body: String, cacheKey: String = coordinateKey) = CachedResponse(
            source = source,
            type = type,
            json = body,
            timestamp = now.toLocalDateTime(timezone.raw),
            timestampEpochMillis = now.toEpochMilliseconds(),
            cacheKey = cacheKey,
            locationIdentity = ForecastLocationIdentity.from(location),
        )

        suspend fun text(response: HttpResponse): String {
            if (!response.status.isSuccess()) throw RefusedException("${response.call.request.url}: ${response.status}")
            return response.bodyAsText()
        }

        suspend fun get(url: String, block: HttpRequestBuilder.() -> Unit = {}): String = text(client.get(url, block))

        /** WeatherKit: every dataset in one response, stored as the first and only entry. */
        suspend fun appleWeather(): List<CachedResponse> {
            val language = settings.language.value.code
            val body = get("https://weatherkit.apple.com/api/v1/weather/$language/$latitude/$longitude") {
                header("Authorization", "Bearer ${credential("weatherkit.token")}")
                parameter("dataSets", "currentWeather,forecastDaily,forecastHourly,forecastNextHour,weatherAlerts")
                parameter("timezone", timezone.raw.id)
                parameter("countryCode", location.countryCode)
            }
            return listOf(cached(RequestType.BATCH, body))
        }

        /**
         * MET Norway: the complete location forecast, then sun and moon for each day ahead.
         * Coordinates are truncated to four decimals, as MET's terms ask.
         */
        suspend fun metNorway(): List<CachedResponse> {
            val lat = MetNorway.truncatedCoordinate(latitude)
            val lon = MetNorway.truncatedCoordinate(longitude)
            val forecast = get("https://api.met.no/weatherapi/locationforecast/2.0/complete") {
                header("User-Agent", USER_AGENT)
                parameter("lat", lat)
                parameter("lon", lon)
            }
            val list = mutableListOf(cached(RequestType.BATCH, forecast, MetNorway.cacheKey(lat, lon)))
            val today = now.toLocalDateTime(timezone.raw).date
            for (day in 0 until ASTRONOMY_DAYS) {
                val date = today.plus(day, DateTimeUnit.DAY)
                val offset = MetNorway.offsetForDate(date, timezone)
                val key = MetNorway.cacheKey(lat, lon, date, offset)
                for ((type, body) in listOf(RequestType.SOLAR to "sun", RequestType.LUNAR to "moon")) {
                    // A stored entry for the same day and place is still right.
                    val reusable = previous?.list?.firstOrNull {
                        it.type == type && it.cacheKey == key &&
                            MetNorway.isReusableAstronomyCache(type, it.cacheKey, timezone, now)
                    }
                    list += reusable ?: cached(
                        type,
                        get("https://api.met.no/weatherapi/sunrise/3.0/$body") {
                            header("User-Agent", USER_AGENT)
                            parameter("lat", lat)
                            parameter("lon", lon)
                            parameter("date", date.toString())
                            parameter("offset", offset)
                        },
                        key,
                    )
                }
            }
            return list
        }

        /**
         * Xweather: minutes, hours, days, alerts (and air quality) in one batch. The minute request
         * comes first, as its profile gives the decoder the time zone; the air-quality request
         * names its "aqi" field, which is how the decoder finds it (one field: the batch separates
         * its requests with commas).
         */
        suspend fun xWeather(includeAqi: Boolean): List<CachedResponse> {
            val requests = buildList {
                add("/forecasts?filter=1min&limit=60")
                add("/forecasts?filter=1hr&limit=48")
                add("/forecasts?filter=mdnt2mdnt&limit=10")
                if (includeAqi) add("/airquality/forecasts?filter=1hr&limit=48&fields=periods.aqi")
                add("/alerts")
            }
            val body = get("https://data.api.xweather.com/batch/$latitude,$longitude") {
                parameter("requests", requests.joinToString(","))
                parameter("client_id", credential("xweather.clientId"))
                parameter("client_secret", credential("xweather.clientSecret"))
            }
            return listOf(cached(RequestType.BATCH, body))
        }

        /**
         * Foreca: a token (reused until an hour before it expires), then current conditions,
         * hourly and daily forecasts, minute precipitation, warnings and air quality.
         */
        suspend fun foreca(includeAqi: Boolean): List<CachedResponse> {
            val token = forecaToken?.takeIf { it.second > now }?.first ?: run {
                val body = text(client.post("https://pfa.foreca.com/authorize/token") {
                    parameter("expire_hours", 24)
                    contentType(ContentType.Application.Json)
                    setBody(buildJsonObject {
                        put("user", credential("foreca.user"))
                        put("password", credential("foreca.password"))
                    }.toString())
                })
                val issued = json.decodeFromString<TokenResponse>(body).accessToken
                forecaToken = issued to Instant.fromEpochMilliseconds(now.toEpochMilliseconds() + 23 * 3600 * 1000L)
                issued
            }
            val point = "$longitude,$latitude"
            suspend fun route(path: String, block: HttpRequestBuilder.() -> Unit = {}) =
                get("https://pfa.foreca.com/api/v1/$path/$point") {
                    header("Authorization", "Bearer $token")
                    parameter("windunit", "MS")
                    parameter("tempunit", "C")
                    block()
                }
            return buildList {
                add(cached(RequestType.CURRENT, route("current")))
                add(cached(RequestType.HOURLY, route("forecast/hourly") { parameter("periods", 48) }))
                add(cached(RequestType.DAILY, route("forecast/daily") { parameter("periods", 10) }))
                add(cached(RequestType.MINUTELY, route("forecast/minutely")))
                add(cached(RequestType.ALERT, route("alerts")))
                if (includeAqi) add(cached(RequestType.AIR_QUALITY, route("air-quality/forecast/hourly") { parameter("periods", 48) }))
            }
        }

        /** Met Office DataHub: the hourly and the daily site-specific series. */
        suspend fun metOffice(): List<CachedResponse> = listOf(RequestType.HOURLY to "hourly", RequestType.DAILY to "daily").map { (type, path) ->
            cached(type, get("https://data.hub.api.metoffice.gov.uk/sitespecific/v0/point/$path") {
                header("apikey", credential("metoffice.apiKey"))
                parameter("latitude", latitude)
                parameter("longitude", longitude)
                parameter("excludeParameterMetadata", true)
                parameter("includeLocationName", true)
            })
        }
    }
}
