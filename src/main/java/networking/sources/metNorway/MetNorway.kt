/*
 * Decodes cached MET Norway responses (one location forecast plus per-date solar and lunar
 * astronomy) into a Forecast, and maps MET Norway symbol codes to weather states. The companion's
 * decode filters the cache by source, decodes each JSON entry by request type, and keys astronomy
 * responses by the date read back from the entry's cache key. It then calls parse, which fixes the
 * time zone first and then feeds the same timeseries rows to parseHourly and parseDaily. Days get
 * astronomy and weather aggregated from their rows. Symbols become states through parse(icon,
 * code), and cloud cover is the fallback when a symbol is missing.
 */
package networking.sources.metNorway

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity
import Attributes.Weather.WeatherPoint

import Cast.Day.DayCast
import Cast.Hour.HourCast
import Cast.Minute.CurrentlyCast
import Cast.Time.TimeCast

import Props.Endpoint
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.PIntensity
import Props.Points.TimeZonePoint

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.UcKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Conditions.Unclear
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.BearingPoint
import zenletia.zenletia.Props.Point.MoonPhasePoint
import zenletia.zenletia.Props.Point.PercentagePoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Point.UvIndexPoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.MoonPhase
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit.PressureUnit
import zenletia.zenletia.Props.Unit.Unit.SpeedUnit
import zenletia.zenletia.Props.Unit.Unit.TemperatureUnit
import zenletia.zenletia.Props.Unit.Unit.VolumeUnit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings

import dependencies.LocationController
import dependencies.Logger

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.offsetAt
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import libs.Enums.Duration

import networking.NetworkHandler
import networking.WeatherClient
import networking.WeatherClient.RequestType
import networking.sources.Cache
import networking.sources.DecodedWeather
import networking.sources.Response
import networking.sources.Source

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The class is both the serializable holder of the three response kinds and their parser.
 * solarByDate and lunarByDate are keyed by local date, and parse needs locationForecast to be
 * non-null.
 */
@Serializable
class MetNorway(
    var locationForecast: MetNorwayLocationForecastResponse? = null,
    var solarByDate: Map<@Serializable(LocalDateIso8601Serializer::class) LocalDate, MetNorwayAstronomyResponse> = emptyMap(),
    var lunarByDate: Map<@Serializable(LocalDateIso8601Serializer::class) LocalDate, MetNorwayAstronomyResponse> = emptyMap()
): Response {
    // Set when decoded as a secondary source, so it can reuse the primary forecast's timezone.
    private var isSecondaryAlignmentSource: Boolean = false

    companion object {

        /**
         * Returns null when the cache is null, when no MET_NORWAY BATCH entry exists, or when
         * parse throws. A decoding error inside the loop is not inside runCatching, so it reaches
         * the caller.
         */
        fun decode(cache: Cache?, isAlignment: Boolean = false): Forecast? {
            cache ?: return null
            // ignoreUnknownKeys lets payload fields without a matching property pass.
            // explicitNulls = false lets absent nullable fields decode as null.
            val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
            val response = MetNorway()
            val solarByDate = mutableMapOf<LocalDate, MetNorwayAstronomyResponse>()
            val lunarByDate = mutableMapOf<LocalDate, MetNorwayAstronomyResponse>()
            // Must be set before parse runs, because parse reads the flag to choose the time zone.
            response.isSecondaryAlignmentSource = isAlignment

            // Entries from other sources are skipped. With several BATCH entries the last one
            // wins, and a later astronomy entry for the same date replaces an earlier one.
            cache.list.forEach { cached ->
                if (cached.source != Source.MET_NORWAY) return@forEach
                when (cached.type) {
                    RequestType.BATCH -> response.locationForecast =
                        json.decodeFromString<MetNorwayLocationForecastResponse>(cached.json)
                    RequestType.SOLAR -> {
                        // The body is decoded even when the key has no parseable date, but such an
                        // entry is then dropped.
                        val date = dateFromCacheKey(cached.cacheKey)
                        val response = json.decodeFromString<MetNorwayAstronomyResponse>(cached.json)
                        if (date != null) solarByDate[date] = response
                    }
                    RequestType.LUNAR -> {
                        val date = dateFromCacheKey(cached.cacheKey)
                        val response = json.decodeFromString<MetNorwayAstronomyResponse>(cached.json)
                        if (date != null) lunarByDate[date] = response
                    }
                    else -> Unit
                }
            }
            response.solarByDate = solarByDate
            response.lunarByDate = lunarByDate
            // Astronomy alone is not enough; without a location forecast nothing is produced.
            if (response.locationForecast == null) return null
            // parse throws IllegalStateException when locationForecast is absent; runCatching
            // turns that, and any other parse failure, into null.
            return runCatching { response.parse() }.getOrNull()
        }

        /**
         * Segments are joined with "|", which dateFromCacheKey splits on. For example,
         * cacheKey("1.5", "-2.25") gives "lat=1.5|lon=-2.25", and adding an offset "+02:00"
         * appends "|offset=+02:00" after any "|date=" segment.
         */
        fun cacheKey(latitude: String, longitude: String, date: LocalDate? = null, offset: String? = null): String = buildString {
            append("lat=")
            append(latitude)
            append("|lon=")
            append(longitude)
            date?.let { append("|date="); append(it) }
            offset?.let { append("|offset="); append(it) }
        }

        /**
         * Takes the first "|"-separated segment starting with "date=" and parses the text after
         * its first "=" as an ISO date. Returns null for a null key, a missing segment, or an
         * unparseable date.
         */
        fun dateFromCacheKey(cacheKey: String?): LocalDate? =
            cacheKey?.split("|")
                ?.firstOrNull { it.startsWith("date=") }
                ?.substringAfter("=")
                ?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

        /**
         * Only SOLAR and LUNAR entries qualify. The key's date is compared with today's date in
         * the given time zone, so today or later gives true, while an earlier date or a key
         * without a date gives false.
         */
        fun isReusableAstronomyCache(type: RequestType, cacheKey: String?, timezone: TimeZonePoint, now: Instant = Clock.System.now()): Boolean {
            if (type != RequestType.SOLAR && type != RequestType.LUNAR) return false
            val date = dateFromCacheKey(cacheKey) ?: return false
            return date >= now.toLocalDateTime(timezone.raw).date
        }

        // Truncates (not rounds) to four decimals and drops trailing zeros.
        fun truncatedCoordinate(value: Double): String {
            // Worked through: -12.345678 → 123456.78 → floor 123456 → whole 12 and fraction "3456"
            // → "-12.3456". For 1.5 → 15000 → fraction "0000" padded, then trimmed to "" → "1"?
            // No: 15000 % 10000 = 5000 → "5000" → "5" → "1.5". For 3.0 the fraction trims to empty
            // → "3".
            val sign = if (value < 0.0) "-" else ""
            val truncated = floor(abs(value) * 10000.0).toLong()
            val whole = truncated / 10000
            val fraction = (truncated % 10000).toString().padStart(4, '0').trimEnd('0')
            return sign + whole + if (fraction.isEmpty()) "" else ".$fraction"
        }

        /**
         * Takes the offset in force at local noon of that date, so a transition during the night
         * does not change the result. The offset is formatted as, for example, "+02:00".
         */
        fun offsetForDate(date: LocalDate, timezone: TimeZonePoint): String {
            val instant = LocalDateTime(date, LocalTime(12, 0)).toInstant(timezone.raw)
            return formatOffset(timezone.raw.offsetAt(instant))
        }

        /**
         * Each suffix is removed at most once, in this order, so "fair_night" becomes "fair" and
         * "rain" stays "rain".
         */
        fun normalizedSymbolCode(symbolCode: String): String =
            symbolCode
                .removeSuffix("_polartwilight")
                .removeSuffix("_day")
                .removeSuffix("_night")

        /**
         * The first matching branch wins, so "heavy…" and "thunder" entries sit above their plain
         * forms. "heavyrainandthunder" scores 90, "lightrain" scores 70 through "rain",
         * "partlycloudy" scores 30, and "clearsky" scores 0. representativeSymbol uses these
         * scores to pick the worst symbol of a day.
         */
        fun symbolSeverity(symbolCode: String): Int {
            val symbol = normalizedSymbolCode(symbolCode)
            return when {
                "thunder" in symbol -> 90
                "heavyrain" in symbol -> 80
                "heavysnow" in symbol -> 76
                "heavysleet" in symbol -> 74
                "rain" in symbol -> 70
                "snow" in symbol -> 66
                "sleet" in symbol -> 64
                "fog" in symbol -> 50
                "cloudy" in symbol -> 30
                "fair" in symbol -> 10
                else -> 0
            }
        }

        /**
         * Reads the raw code, because normalizedSymbolCode strips exactly these suffixes.
         * "_polartwilight" and codes without a suffix give UNDEFINED.
         */
        private fun timeframeForSymbol(symbolCode: String): Timeframe =
            when {
                symbolCode.endsWith("_day") -> Timeframe.LIGHT
                symbolCode.endsWith("_night") -> Timeframe.DARK
                else -> Timeframe.UNDEFINED
            }

        /**
         * Order decides mixed codes: "heavyrainshowers" is HEAVY, not SHOWERS, and "lightsnow" is
         * LIGHT. Showers still reach the result separately through isShowery in parse.
         */
        private fun intensityForSymbol(normalizedSymbol: String): PIntensity =
            when {
                "heavy" in normalizedSymbol -> PIntensity.HEAVY
                "light" in normalizedSymbol -> PIntensity.LIGHT
                "drizzle" in normalizedSymbol -> PIntensity.DRIZZLE
                "showers" in normalizedSymbol -> PIntensity.SHOWERS
                else -> PIntensity.MODERATE
            }

        /**
         * Hours and minutes come from the absolute value, and the sign is added in front. 19800 s
         * gives "+05:30", -12600 s gives "-03:30", and 0 gives "+00:00".
         */
        private fun formatOffset(offset: UtcOffset): String {
            val totalSeconds = offset.totalSeconds
            val sign = if (totalSeconds >= 0) "+" else "-"
            val abs = abs(totalSeconds)
            val hours = abs / 3600
            val minutes = (abs % 3600) / 60
            return "$sign${hours.toString().padStart(2, '0')}:${minutes.toString().padStart(2, '0')}"
        }
    }

    /**
     * Throws when locationForecast is null. The time zone id comes from the selected location,
     * then from the saved settings location, and then from the system default when the saved id is
     * blank.
     */
    override fun parse(): Forecast {
        val locationForecast = locationForecast ?: throw IllegalStateException("Missing MET Norway Locationforecast response")
        val incoming = Forecast(Source.MET_NORWAY)
        val timezoneId = LocationController.sharedOrNull()?.selecting?.timezone ?: run {
            val timezone = settings.location.value.timezone
            timezone.ifBlank { TimeZone.currentSystemDefault().id }
        }
        val preliminaryTzPoint = TimeZonePoint(timezoneId)
        // A secondary source reuses the shared forecast's zone only when the current flow's source
        // is the selected source and MET Norway is not that source. Otherwise it uses the location
        // zone, so rows from both sources land on the same local hours and dates.
        val incomingTzPoint =
            if (isSecondaryAlignmentSource &&
                NetworkHandler.shared().forecastFlow.value.source == settings.source.value &&
                Source.MET_NORWAY != settings.source.value
            ) {
                Forecast.shared.time.tz
            } else {
                preliminaryTzPoint
            }
        // Must come before parseHourly and parseDaily, which read tz, timeStartOfHour and
        // dateToday from forecast.time.
        incoming.time = TimeCast(incomingTzPoint)

        parseHourly(
            forecast = incoming,
            currently = incoming.currently,
            hours = incoming.hourly.hours,
            rows = locationForecast.properties?.timeseries.orEmpty()
        )
        parseDaily(
            forecast = incoming,
            days = incoming.daily.days,
            rows = locationForecast.properties?.timeseries.orEmpty()
        )

        // If currently still lacks a time or weather after parsing, the first kept hour supplies
        // it.
        if (!incoming.currently.isTimeKnown && incoming.hourly.hours.isNotEmpty()) {
            incoming.currently.time = incoming.hourly.hours.first().time
        }
        if (!incoming.currently.isWeatherKnown && incoming.hourly.hours.isNotEmpty()) {
            incoming.currently.weather = incoming.hourly.hours.first().weather
        }
        return incoming
    }

    /**
     * code is not used; everything comes from the symbol text. "thunder" adds a Storm, then the
     * when adds exactly one more state, with the first match winning. For example,
     * "heavyrainshowersandthunder_day" gives Storm(THUNDER), then heavy, showery normal rain, with
     * timeframe LIGHT. A code containing both "snow" and "rain" becomes snow.
     */
    override fun parse(icon: String, code: Int?): DecodedWeather {
        val symbol = normalizedSymbolCode(icon)
        val timeframe = timeframeForSymbol(icon)
        val intensity = intensityForSymbol(symbol)
        val showers = "showers" in symbol

        val states = buildList {
            if ("thunder" in symbol) {
                add(Storm(SKind.THUNDER))
            }
            when {
                "snow" in symbol -> add(Precipitation(PKind.Snow, intensity, isShowery = showers))
                "sleet" in symbol -> add(Precipitation(PKind.Rain(RKind.SLEET), intensity, isShowery = showers))
                "rain" in symbol -> add(Precipitation(PKind.Rain(RKind.NORMAL), intensity, isShowery = showers))
                "fog" in symbol -> add(Unclear(UcKind.FOG))
                "cloudy" in symbol -> {
                    // Within cloudy codes, "partly" gives PARTLY, a code also containing "fair"
                    // gives MINIMAL, and plain "cloudy" gives FULLY.
                    val cloudiness = when {
                        "partly" in symbol -> Cloudiness.PARTLY
                        "fair" in symbol -> Cloudiness.MINIMAL
                        else -> Cloudiness.FULLY
                    }
                    add(Cloudy(cloudiness))
                }
                "fair" in symbol -> add(Clear(Clarity.MOSTLY))
                "clearsky" in symbol -> add(Clear(Clarity.FULLY))
                else -> add(Clear(Clarity.MOSTLY))
            }
        }

        // The second argument is always an empty list here.
        return DecodedWeather(
            states.distinct(),
            mutableListOf(),
            timeframe
        )
    }

    /**
     * Turns each row into an HourCast in row order. Rows before the start of the current hour are
     * dropped unless DEBUG_CACHE is set, and rows without instant details are dropped in every
     * case. Precipitation comes only from next1Hours, and the same millimetre value is stored both
     * as the hour's accumulation and as its per-hour rate.
     */
    private fun parseHourly(
        forecast: Forecast,
        currently: CurrentlyCast,
        hours: MutableList<HourCast>,
        rows: List<MetNorwayTimeseries>
    ) {
        var hasCopiedCurrently = false
        rows.forEach { timeseries ->
            val time = TimePoint(timeseries.time, forecast.time.tz, Duration.HOUR)
            // Comparing with the start of the hour keeps the hour that is in progress.
            if (time.datetime < forecast.time.timeStartOfHour && !WeatherClient.DEBUG_CACHE) return@forEach
            val details = timeseries.data?.instant?.details ?: return@forEach

            val hour = HourCast().apply {
                this.time = time
                applyInstantDetails(this, details)
                // Taken from the 1-hour summary, then the 6-hour, then the 12-hour.
                val symbolCode = preferredSymbolCode(timeseries)
                // With no symbol the stored code is the empty string, and the weather is derived
                // from the row's cloud cover instead.
                weather = WeatherPoint(
                    symbolCode.orEmpty(),
                    "",
                    decodeSymbolOrCloud(symbolCode, details.cloudAreaFraction)
                )
                timeseries.data?.next1Hours?.details?.let { period ->
                    period.probabilityOfPrecipitation?.let { precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY) }
                    period.probabilityOfThunder?.let { thunderProbability = PercentagePoint(it, Endpoint.THUNDER_PROBABILITY) }
                    // Both precipitation points are set only when validMetNorwayPrecipitationValue
                    // returns non-null for the amount.
                    validMetNorwayPrecipitationValue(period.precipitationAmount)?.let { precipMm ->
                        val volumeType = VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.HOUR)
                        liquidEquivalentPrecipAccumulation = VolumePoint(Endpoint.PRECIP_ACCUMULATION, precipMm, VolumeUnit(Volume.mm), volumeType)
                        precipIntensity = VolumePoint(Endpoint.PRECIP_INTENSITY, precipMm, VolumeUnit(Volume.mm), VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.RATE, Duration.HOUR))
                    }
                }
                // Called after every field is assigned.
                setPoints()
            }

            hours += hour
            // Only the first row that passes both filters fills currently.
            if (!hasCopiedCurrently) {
                copyHourToCurrently(hour, currently)
                hasCopiedCurrently = true
            }
        }
    }

    /**
     * Dates are sorted, so days come out in date order whatever the row order. Past dates are
     * skipped unless DEBUG_CACHE is set. A date whose rows carry no data still yields a DayCast
     * with its astronomy.
     */
    private fun parseDaily(
        forecast: Forecast,
        days: MutableList<DayCast>,
        rows: List<MetNorwayTimeseries>
    ) {
        // Rows are grouped by their local date in the forecast zone, so a UTC time late in the
        // evening can belong to the next day in a zone ahead of UTC.
        val groupedRows = groupByLocalDate(rows, forecast.time.tz)
        groupedRows.keys.sorted().forEach { date ->
            val dayRows = groupedRows[date].orEmpty()
            if (date < forecast.time.dateToday && !WeatherClient.DEBUG_CACHE) return@forEach

            // day.time must be set first, because applyDailyWeather reads its date for uvIndexTime
            // and for the precipitation window.
            val day = DayCast().apply {
                time = TimePoint(
                    date.toString(),
                    "00:00",
                    forecast.time.tz
                )
            }
            applyAstronomy(day, date, forecast.time.tz)
            applyDailyWeather(day, dayRows, forecast.time.tz)
            day.setPoints()
            days += day
        }
    }

    /**
     * Each field is set only when present. Units are Celsius, millibars and metres per second, and
     * the UV index is rounded to an integer. Speed is assigned before bearing and gust, because
     * the bearing is attached to the speed point and the gust takes the speed point as its
     * reference. Without a speed, the bearing is still stored on the hour.
     */
    private fun applyInstantDetails(hour: HourCast, details: MetNorwayInstantDetails) {
        details.airTemperature?.let { hour.temperature = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
        details.dewPointTemperature?.let { hour.dewPoint = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
        details.relativeHumidity?.let { hour.humidity = PercentagePoint(it, Endpoint.HUMIDITY) }
        details.cloudAreaFraction?.let { hour.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER) }
        details.airPressureAtSeaLevel?.let { hour.pressure = PressurePoint(it, PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
        details.ultravioletIndexClearSky?.let { hour.uvIndex = UvIndexPoint(it.roundToInt(), Endpoint.UV_INDEX) }
        details.windSpeed?.let { speed ->
            hour.windSpeed = SpeedPoint(
                Endpoint.WIND_SPEED,
                speed,
                SpeedUnit(Speed.ms)
            )
        }
        details.windFromDirection?.let { bearing ->
            BearingPoint(bearing.roundToInt()).also {
                hour.windBearing = it
                (hour.windSpeed as? SpeedPoint)?.addBearing(it)
            }
        }
        details.windSpeedOfGust?.let { gust ->
            hour.windGust = SpeedPoint(
                Endpoint.WIND_GUST,
                gust,
                SpeedUnit(Speed.ms),
                hour.windSpeed as? SpeedPoint
            )
        }
    }

    /**
     * snowAccumulation is carried over too, although parseHourly never assigns it on hours.
     */
    private fun copyHourToCurrently(hour: HourCast, currently: CurrentlyCast) {
        currently.time = hour.time
        currently.weather = hour.weather
        currently.temperature = hour.temperature
        currently.dewPoint = hour.dewPoint
        currently.humidity = hour.humidity
        currently.cloudCover = hour.cloudCover
        currently.windSpeed = hour.windSpeed
        currently.windBearing = hour.windBearing
        currently.windGust = hour.windGust
        currently.pressure = hour.pressure
        currently.uvIndex = hour.uvIndex
        currently.precipProbability = hour.precipProbability
        currently.precipIntensity = hour.precipIntensity
        currently.liquidEquivalentPrecipAccumulation = hour.liquidEquivalentPrecipAccumulation
        currently.snowAccumulation = hour.snowAccumulation
        currently.thunderProbability = hour.thunderProbability
    }

    /**
     * Sunrise and sunset come from the solar entry for this date. When either is missing or blank,
     * the day is shaped from solar noon: visible gives 00:00 to 23:59 (midnight sun), otherwise
     * both are 12:00, a zero-length day. A date with no solar entry at all takes the 12:00 branch.
     */
    private fun applyAstronomy(day: DayCast, date: LocalDate, timezone: TimeZonePoint) {
        val astro = solarByDate[date]?.properties
        val sunrise = astro?.sunrise?.time
        val sunset = astro?.sunset?.time
        if (!sunrise.isNullOrBlank() && !sunset.isNullOrBlank()) {
            day.sunrise = TimePoint(sunrise, timezone, Duration.MINUTE)
            day.sunset = TimePoint(sunset, timezone, Duration.MINUTE)
            logSuspiciousSolarBounds(date, timezone, day.sunrise, day.sunset)
        } else {
            // No sunrise/sunset: midnight sun when the solar noon is visible, polar night otherwise.
            val isVisible = astro?.solarnoon?.visible == true
            if (isVisible) {
                day.sunrise = TimePoint("${date}", "00:00", timezone, Duration.MINUTE)
                day.sunset = TimePoint("${date}", "23:59", timezone, Duration.MINUTE)
            } else {
                day.sunrise = TimePoint("${date}", "12:00", timezone, Duration.MINUTE)
                day.sunset = TimePoint("${date}", "12:00", timezone, Duration.MINUTE)
            }
        }

        val lunar = lunarByDate[date]?.properties
        // Moon times are set only when present and non-blank. The phase is rounded before
        // conversion.
        lunar?.moonrise?.time?.takeIf { it.isNotBlank() }?.let { day.moonrise = TimePoint(it, timezone, Duration.MINUTE) }
        lunar?.moonset?.time?.takeIf { it.isNotBlank() }?.let { day.moonset = TimePoint(it, timezone, Duration.MINUTE) }
        lunar?.moonphase?.let { day.moonPhase = MoonPhasePoint(MoonPhase.fromForeca(it.roundToInt())) }
    }

    // A sunrise on the previous afternoon with a sunset in the morning usually means a timezone mismatch.
    private fun logSuspiciousSolarBounds(
        date: LocalDate,
        timezone: TimeZonePoint,
        sunrise: TimePoint,
        sunset: TimePoint
    ) {
        // All three conditions must hold to log. For example, a sunrise at 15:00 on the previous
        // date with a sunset at 09:00 on the requested date triggers it.
        val sunriseLateFromPreviousDate = sunrise.datetime.date < date
        val sunsetOnRequestedDate = sunset.datetime.date == date
        val invertedHours = sunrise.datetime.hour >= 12 && sunset.datetime.hour < 12
        if (!sunriseLateFromPreviousDate || !sunsetOnRequestedDate || !invertedHours) return

        Logger.d(
            "MetNorway",
            "Suspicious solar bounds for $date in ${timezone.raw.id}: sunrise=${sunrise.datetime}, sunset=${sunset.datetime}. " +
                "Location timezone may not match the requested coordinates."
        )
    }

    /**
     * instantRows keeps each row's time next to its details, so the gust time can be reported.
     * Each row's period is the first non-null of 1h, 6h and 12h, taken whole. If that period has
     * null details, the row contributes nothing to periods, even when a longer period has details.
     */
    private fun applyDailyWeather(
        day: DayCast,
        rows: List<MetNorwayTimeseries>,
        timezone: TimeZonePoint
    ) {
        val instantRows = rows.mapNotNull { timeseries ->
            timeseries.data?.instant?.details?.let { timeseries to it }
        }
        val instants = instantRows.map { it.second }
        val periods = rows.mapNotNull { timeseries ->
            preferredDailyPeriod(timeseries.data ?: return@mapNotNull null)?.details
        }

        // Instant temperatures and period minima and maxima go into one pool. Instants 3 and 7,
        // with a period min of 1 and a max of 9, give min 1 and max 9. The night minimum and day
        // maximum reuse the same values.
        val temperatures = instants.mapNotNull { it.airTemperature }
            .plus(periods.mapNotNull { it.airTemperatureMin })
            .plus(periods.mapNotNull { it.airTemperatureMax })
        temperatures.minOrNull()
            ?.let {
                day.temperatureMin = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                day.temperatureNightMin = day.temperatureMin
            }
        temperatures.maxOrNull()
            ?.let {
                day.temperatureMax = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                day.temperatureDayMax = day.temperatureMax
            }
        // average() of an empty list is NaN, so takeIf sets the field only when at least one row
        // has the value. Rows of 10 and null give an average of 10.
        instants.mapNotNull { it.dewPointTemperature }.average().takeIf { instants.any { row -> row.dewPointTemperature != null } }?.let {
            day.dewPoint = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT)
        }
        instants.mapNotNull { it.relativeHumidity }.average().takeIf { instants.any { row -> row.relativeHumidity != null } }?.let {
            day.humidity = PercentagePoint(it, Endpoint.HUMIDITY)
        }
        instants.mapNotNull { it.cloudAreaFraction }.average().takeIf { instants.any { row -> row.cloudAreaFraction != null } }?.let {
            day.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER)
        }
        instants.mapNotNull { it.airPressureAtSeaLevel }.average().takeIf { instants.any { row -> row.airPressureAtSeaLevel != null } }?.let {
            day.pressure = PressurePoint(it, PressureUnit(Pressure.mb), Endpoint.PRESSURE)
        }
        // Uses the day's highest UV value. The time is fixed at local noon rather than taken from
        // the row that held the maximum.
        instants.mapNotNull { it.ultravioletIndexClearSky }.maxOrNull()?.let {
            day.uvIndex = UvIndexPoint(it.roundToInt(), Endpoint.UV_INDEX)
            day.uvIndexTime = TimePoint("${day.time.datetime.date}", "12:00", timezone)
        }
        // Picks the row with the highest wind speed, and rows without a speed rank as negative
        // infinity. If no row has a speed, the first row is picked and nothing is set.
        instantRows.maxByOrNull { it.second.windSpeed ?: Double.NEGATIVE_INFINITY }?.second?.windSpeed?.let {
            day.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, SpeedUnit(Speed.ms))
        }
        // Uses the same selector, so the bearing comes from the fastest row. In the case with no
        // speed, that row's direction can still be stored.
        instantRows.maxByOrNull { it.second.windSpeed ?: Double.NEGATIVE_INFINITY }?.second?.windFromDirection?.let {
            BearingPoint(it.roundToInt()).also { point ->
                day.windBearing = point
                (day.windSpeed as? SpeedPoint)?.addBearing(point)
            }
        }
        // The gust's value and its timestamp come from the same row.
        instantRows.maxByOrNull { it.second.windSpeedOfGust ?: Double.NEGATIVE_INFINITY }?.let { (timeseries, details) ->
            details.windSpeedOfGust?.let {
                day.windGust = SpeedPoint(Endpoint.WIND_GUST, it, SpeedUnit(Speed.ms), day.windSpeed as? SpeedPoint)
                day.windGustTime = TimePoint(timeseries.time, timezone)
            }
        }

        dailyPrecipitation(rows, day.time.datetime.date, timezone)?.let { precipMm ->
            day.liquidEquivalentPrecipAccumulation = VolumePoint(
                Endpoint.PRECIP_ACCUMULATION,
                precipMm,
                VolumeUnit(Volume.mm),
                VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.DAY)
            )
        }
        // The daily probabilities are the maxima over the chosen periods.
        periods.mapNotNull { it.probabilityOfPrecipitation }.maxOrNull()?.let {
            day.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY)
        }
        periods.mapNotNull { it.probabilityOfThunder }.maxOrNull()?.let {
            day.thunderProbability = PercentagePoint(it, Endpoint.THUNDER_PROBABILITY)
        }

        // The worst symbol across the day by symbolSeverity. The cloud average is used only when
        // no row has a symbol.
        val representativeSymbol = representativeSymbol(rows)
        day.weather = WeatherPoint(
            representativeSymbol.orEmpty(),
            "",
            decodeSymbolOrCloud(representativeSymbol, instants.mapNotNull { it.cloudAreaFraction }.averageOrNull())
        )
    }

    // Without a symbol code the weather is derived from cloud cover alone.
    private fun decodeSymbolOrCloud(symbolCode: String?, cloudCoverage: Double?): DecodedWeather =
        if (!symbolCode.isNullOrBlank()) {
            // Delegates to parse(icon, code) and passes no code argument.
            parse(symbolCode)
        } else {
            // When cover is missing, or maps to NONE or MINIMAL, the result is Clear(MOSTLY); any
            // other level becomes Cloudy at that level. The timeframe stays UNDEFINED.
            val cloudiness = cloudCoverage?.let { Cloudiness.get(PercentagePoint(it, Endpoint.CLOUD_COVER)) }
            DecodedWeather(
                listOf(
                    if (cloudiness == null || cloudiness == Cloudiness.NONE || cloudiness == Cloudiness.MINIMAL) {
                        Clear(Clarity.MOSTLY)
                    } else {
                        Cloudy(cloudiness)
                    }
                ),
                emptyList(),
                Timeframe.UNDEFINED
            )
        }

    // Prefers hourly amounts and falls back to 6-hour periods when those don't cover the day.
    private fun dailyPrecipitation(
        rows: List<MetNorwayTimeseries>,
        date: LocalDate,
        timezone: TimeZonePoint
    ): Double? {
        // The window runs from local midnight to the next local midnight as instants, so a day
        // with an offset change spans 23 or 25 hours.
        val dayStart = LocalDateTime(date, LocalTime(0, 0)).toInstant(timezone.raw)
        val dayEnd = LocalDateTime(date.plus(1, DateTimeUnit.DAY), LocalTime(0, 0)).toInstant(timezone.raw)
        // Rows whose time is not a parseable instant are left out of both attempts.
        val timestampedRows = rows.mapNotNull { timeseries ->
            timeseries.time.runCatching { Instant.parse(this) }.getOrNull()?.let { it to timeseries }
        }

        // 1-hour amounts are tried first with step 1, and any non-null result is returned as is.
        // Otherwise 6-hour amounts are tried with step 6, and null comes back when neither gives a
        // value.
        val preferredOneHour = completeMetNorwayPrecipitationPartition(
            timestampedRows.map { (timestamp, timeseries) ->
                timestamp to timeseries.data?.next1Hours?.details?.precipitationAmount
            },
            dayStart,
            dayEnd,
            1
        )
        if (preferredOneHour != null) return preferredOneHour

        val preferredSixHour = completeMetNorwayPrecipitationPartition(
            timestampedRows.map { (timestamp, timeseries) ->
                timestamp to timeseries.data?.next6Hours?.details?.precipitationAmount
            },
            dayStart,
            dayEnd,
            6
        )
        if (preferredSixHour != null) return preferredSixHour

        return null
    }

    /**
     * Rows without any symbol are ignored. On equal severity the earliest row wins, and the result
     * is null when no row has a symbol.
     */
    private fun representativeSymbol(rows: List<MetNorwayTimeseries>): String? =
        rows.mapNotNull(::preferredSymbolCode).maxByOrNull(::symbolSeverity)

    /**
     * Rows whose time cannot be parsed are dropped. Within a date, rows keep their input order.
     */
    private fun groupByLocalDate(
        rows: List<MetNorwayTimeseries>,
        timezone: TimeZonePoint
    ): Map<LocalDate, List<MetNorwayTimeseries>> =
        rows.mapNotNull { timeseries ->
            val date = runCatching {
                Instant.parse(timeseries.time)
                    .toLocalDateTime(timezone.raw)
                    .date
            }.getOrNull() ?: return@mapNotNull null
            date to timeseries
        }.groupBy({ it.first }, { it.second })

    /**
     * The 1-hour summary comes first, so a row's symbol describes the shortest period available.
     */
    private fun preferredSymbolCode(timeseries: MetNorwayTimeseries): String? =
        timeseries.data?.next1Hours?.summary?.symbolCode
            ?: timeseries.data?.next6Hours?.summary?.symbolCode
            ?: timeseries.data?.next12Hours?.summary?.symbolCode

    /**
     * Used only by applyDailyWeather to pick one period per row.
     */
    private fun preferredDailyPeriod(data: MetNorwayTimeseriesData): MetNorwayPeriod? =
        data.next1Hours ?: data.next6Hours ?: data.next12Hours

    /**
     * Lets the daily cloud fallback receive null instead of NaN when no row has cloud cover.
     */
    private fun List<Double>.averageOrNull(): Double? =
        if (isEmpty()) null else average()
}
