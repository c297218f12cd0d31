/*
 * Turns cached Foreca responses into a Forecast with current, hourly, minutely, daily and alert
 * sections plus hourly air quality. The companion decode fills six of the private fields, one per
 * request type, and parse later reads them all, so those fields are the state the two share. Parse
 * fills the sections in a fixed order. Air quality must come after the hourly pass because it
 * attaches readings to hour casts that pass already built. The current, hourly, minutely, daily
 * and alert passes each drop data older than cutoffs taken from the TimeCast made first, unless
 * WeatherClient.DEBUG_CACHE is set.
 */
package networking.sources.foreca

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity
import Attributes.Weather.WeatherPoint

import Cast.Alert.AlertCast
import Cast.Day.DayCast
import Cast.Hour.HourCast
import Cast.Minute.MinuteCast
import Cast.Time.TimeCast

import Props.Endpoint
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.UcKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Conditions.Unclear
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.AirQuality
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.MoonPhasePoint
import zenletia.zenletia.Props.Point.PercentagePoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Point.UvIndexPoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.MoonPhase
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import libs.Enums.Duration
import libs.Extensions.plusHours

import networking.WeatherClient
import networking.WeatherClient.RequestType
import networking.sources.Cache
import networking.sources.DecodedWeather
import networking.sources.Response
import networking.sources.Source
import networking.sources.decodeCache
import networking.sources.decodedTimeZone
import networking.sources.hourMinute
import networking.sources.msWind
import networking.sources.offsetLocalDateTime
import networking.sources.setCelsiusExtremes
import networking.sources.setSunTimes
import networking.sources.validPrecipitationValue

/**
 * Tags a liquid-equivalent amount in millimetres. The statistic picks the endpoint: RATE goes to
 * intensity and ACCUMULATION to accumulation. The interval says what span the value refers to, so
 * an hourly rate passes Duration.HOUR even on minute casts. The when has no else branch, so a new
 * PMetric value needs its own case here.
 */
private fun liquidPrecipitationPoint(raw: Double, statistic: PMetric, interval: Duration):
        VolumePoint {
    val unit = Unit.VolumeUnit(Volume.mm)
    val type = VolumeType(PQuantity.LIQUID_EQUIVALENT, statistic, interval)

    val endpoint = when(statistic) {
        PMetric.RATE -> Endpoint.PRECIP_INTENSITY
        PMetric.ACCUMULATION -> Endpoint.PRECIP_ACCUMULATION
    }

    return VolumePoint(endpoint, raw, unit, type)
}

/**
 * Snow is tagged in centimetres and always as an accumulation on the accumulation endpoint; hourly
 * casts pass Duration.HOUR and daily casts pass Duration.DAY.
 */
private fun snowAccumulationPoint(raw: Double, interval: Duration): VolumePoint {
    val unit = Unit.VolumeUnit(Volume.cm)
    val type = VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, interval)
    val endpoint = Endpoint.PRECIP_ACCUMULATION
    return VolumePoint(endpoint, raw, unit, type)
}

/** Whether a period ending at [endingTimestamp] is the one that ends one hour
 * after the start of [coveredHour] */
fun isForecaEndingPeriodTarget(
    coveredHour: LocalDateTime,
    endingTimestamp: LocalDateTime,
    timezone: TimeZone,
): Boolean  = coveredHour.plusHours(1, timezone) == endingTimestamp

/**
 * Every Foreca precipitation rate and amount passes through this, so the shared
 * validPrecipitationValue rules decide which raw values are dropped.
 */
fun Double?.validForecaPrecipitationValue(): Double? = validPrecipitationValue()

/**
 * Gives null for null, NaN, either infinity and anything outside 0 to 100 inclusive: 100.0 passes,
 * while 100.5 and -1.0 become null. Humidity, cloud cover and the probabilities all go through it,
 * and a null result leaves that field unset.
 */
fun Double?.validForecaProbabilityPercentage(): Double? =
    this
        ?.takeIf(Double::isFinite)
        ?.takeIf { it in 0.0..100.0 }

/**
 * Decoder of Foreca responses: current conditions, hourly and daily forecasts, minute
 * precipitation, warnings and hourly air quality, each cached as its own request type. Times carry
 * their UTC offset; speeds are m/s, visibility m, pressure hPa, precipitation mm and snow cm.
 */
class Foreca : Response {
    /**
     * The one observation from the current request, or null when none was decoded; in that case
     * parse sets only the fallback time on the current block.
     */
    private var current: ResponseCityCurrentData_Foreca? = null
    /**
     * Lists default to empty, so a request type absent from the cache makes its pass in parse do
     * nothing.
     */
    private var hourly: List<ResponseCityForecastData_Foreca> = emptyList()
    private var daily: List<ResponseCityForecastData_Foreca> = emptyList()
    private var minutely: List<ForecaMinutePrecip> = emptyList()
    /**
     * Air quality reuses the forecast entry type; parse reads only its time and aqi.
     */
    private var airQuality: List<ResponseCityForecastData_Foreca> = emptyList()
    private var warnings: List<ForecaWarning> = emptyList()
    // Set when decoded as a secondary source, so it can reuse the primary forecast's timezone.
    private var isSecondaryAlignmentSource: Boolean = false

    companion object {
        /**
         * Entries from other sources are skipped; a later entry of a type replaces an earlier one.
         * Without current, hourly and daily data, or when any decode or parse step throws, the
         * result is null.
         */
        fun decode(cache: Cache?, isAlignment: Boolean = false): Forecast? =
            Foreca().apply { isSecondaryAlignmentSource = isAlignment }.decodeCache(cache, Source.FORECA,
                { current == null && hourly.isEmpty() && daily.isEmpty() }) { json, cached ->
                when (cached.type) {
                    RequestType.CURRENT -> current = json.decodeFromString<ForecaCurrentResponse>(cached.json).current
                    RequestType.HOURLY -> hourly = json.decodeFromString<ForecaForecastResponse>(cached.json).forecast
                    RequestType.DAILY -> daily = json.decodeFromString<ForecaForecastResponse>(cached.json).forecast
                    RequestType.MINUTELY -> minutely = json.decodeFromString<ForecaMinuteResponse>(cached.json).forecast
                    RequestType.AIR_QUALITY -> airQuality = json.decodeFromString<ForecaForecastResponse>(cached.json).forecast
                    RequestType.ALERT -> warnings = json.decodeFromString<ForecaWarningsResponse>(cached.json).warnings
                    else -> {}
                }
            }
    }

    /**
     * Each pass reads the private fields filled by decode and writes into the fresh Forecast. The
     * TimeCast made first supplies timeStartOfHour, timeNow and dateToday, the cutoffs the passes
     * compare against.
     */
    override fun parse(): Forecast {
        val forecast = Forecast(source = Source.FORECA)
        val pointTZ = decodedTimeZone(Source.FORECA, isSecondaryAlignmentSource)
        forecast.time = TimeCast(pointTZ)
        // pointTZ goes into every TimePoint built below, while its raw zone tz is used to read
        // offset times and convert epoch seconds, so both come from one decoded zone.
        val tz = pointTZ.raw
        val time = forecast.time

        // == current == //
        val current = forecast.currently
        // The do-while(false) runs once and lets each break@current abandon the observation. All
        // three breaks come before the first assignment, so an abandoned observation leaves the
        // current block untouched.
        current@ do {
            val foreca = this.current ?: break@current
            val observed = offsetLocalDateTime(foreca.time, tz) ?: break@current
            // An observation from before the current hour is stale and dropped whole.
            if (observed < time.timeStartOfHour && !WeatherClient.DEBUG_CACHE) break@current
            current.time = TimePoint(foreca.time!!, tz = pointTZ, res = Duration.MINUTE)
            // A missing or unknown symbol gives weather without conditions, so the cast is still kept.
            foreca.icon.orEmpty().let { icon -> current.weather = parse(icon)?.let { WeatherPoint(icon, icon, it) } ?: WeatherPoint(icon, icon) }
            foreca.temperature?.let { current.temperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
            foreca.apparentTemperature?.let { current.apparentTemperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE) }
            foreca.dewPoint?.let { current.dewPoint = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
            foreca.humidity.validForecaProbabilityPercentage()?.let { current.humidity = PercentagePoint(it, Endpoint.HUMIDITY) }
            foreca.cloudCover.validForecaProbabilityPercentage()?.let { current.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER) }
            // Pressure in hPa is stored as millibars, which have the same magnitude, so no
            // conversion is needed.
            foreca.pressure?.let { current.pressure = PressurePoint(it, Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
            foreca.uvIndex?.let { current.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
            // Visibility arrives in metres and is divided by 1000 to give kilometres, so 10000
            // becomes 10.
            foreca.visibility?.let { current.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
            foreca.precipProbability.validForecaProbabilityPercentage()?.let { current.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY) }
            foreca.thunderProbability.validForecaProbabilityPercentage()?.let { current.thunderProbability = PercentagePoint(it, Endpoint.THUNDER_PROBABILITY) }
            // The rate is treated as millimetres over one hour, matching the hourly casts below.
            foreca.precipRate.validForecaPrecipitationValue()?.let {
                current.precipIntensity = liquidPrecipitationPoint(it, PMetric.RATE, Duration.HOUR)
            }
            // msWind gets the raw m/s speed, gust and bearing and returns a triple; all three
            // fields are overwritten by whatever it returns.
            msWind(foreca.windSpeed, foreca.windGust, foreca.windBearing).let { (speed, gust, bearing) ->
                current.windSpeed = speed; current.windGust = gust; current.windBearing = bearing
            }
        } while (false)
        // Covers a missing or stale observation, so the current block always carries a time.
        if (!current.isTimeKnown) {
            // The fallback uses timeNow rather than the start of the hour.
            current.time = TimePoint(time.timeNow)
        }

        // == hourly == //
        // Amounts of a period end at its entry's time, so the hour starting at H reads the entry
        // stamped H+1h.
        val hourlyTimes = hourly.map { offsetLocalDateTime(it.time, tz) }
        // hourlyTimes is indexed in step with hourly, so the same index works for both lists. Each
        // entry's time is parsed once and reused by the ending lookup below.
        hourly.forEachIndexed { index, entry ->
            val start = hourlyTimes[index] ?: return@forEachIndexed
            // Comparing against the start of the current hour keeps the hour now under way while
            // dropping earlier ones.
            if (start < time.timeStartOfHour && !WeatherClient.DEBUG_CACHE) return@forEachIndexed
            val cast = HourCast().apply {
                this.time = TimePoint(entry.time!!, tz = pointTZ, res = Duration.HOUR)
            }
            // A missing or unknown symbol gives weather without conditions, so the cast is still kept.
            entry.icon.orEmpty().let { icon -> cast.weather = parse(icon)?.let { WeatherPoint(icon, icon, it) } ?: WeatherPoint(icon, icon) }
            entry.temperature?.let { cast.temperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
            entry.apparentTemperature?.let { cast.apparentTemperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE) }
            entry.dewPoint?.let { cast.dewPoint = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
            entry.humidity.validForecaProbabilityPercentage()?.let { cast.humidity = PercentagePoint(it, Endpoint.HUMIDITY) }
            entry.cloudCover.validForecaProbabilityPercentage()?.let { cast.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER) }
            entry.pressure?.let { cast.pressure = PressurePoint(it, Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
            entry.uvIndex?.let { cast.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
            entry.visibility?.let { cast.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
            entry.precipProbability.validForecaProbabilityPercentage()?.let { cast.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY) }
            entry.thunderProbability.validForecaProbabilityPercentage()?.let { cast.thunderProbability = PercentagePoint(it, Endpoint.THUNDER_PROBABILITY) }
            entry.precipRate.validForecaPrecipitationValue()?.let {
                cast.precipIntensity = liquidPrecipitationPoint(it, PMetric.RATE, Duration.HOUR)
            }
            // Scans every index, including entries skipped above, for the one stamped exactly an
            // hour after start. With entries at 10:00, 11:00 and 12:00, the 10:00 hour takes its
            // precipitation and snow accumulations from the 11:00 entry, and the 12:00 hour finds
            // no 13:00 entry. Each hour scans the whole list, so the work grows with the square of
            // its length.
            val ending = hourly.indices.firstOrNull { other ->
                hourlyTimes[other]?.let { isForecaEndingPeriodTarget(start, it, tz) } == true
            }?.let { hourly[it] }
            // With no entry ending this hour (the last hour), the accumulations stay unset.
            ending?.precipAccumulation.validForecaPrecipitationValue()?.let {
                cast.liquidEquivalentPrecipAccumulation = liquidPrecipitationPoint(it, PMetric.ACCUMULATION, Duration.HOUR)
            }
            ending?.snowAccumulation.validForecaPrecipitationValue()?.let {
                cast.snowAccumulation = snowAccumulationPoint(it, Duration.HOUR)
            }
            msWind(entry.windSpeed, entry.windGust, entry.windBearing).let { (speed, gust, bearing) ->
                cast.windSpeed = speed; cast.windGust = gust; cast.windBearing = bearing
            }
            // setPoints runs once all fields are set. Anything assigned later has to be put into
            // the points map by hand, as the air-quality pass does.
            cast.setPoints()
            forecast.hourly.hours.add(cast)
        }

        // == air quality == //
        // Matched to the hour of the same time; hours without a reading keep none.
        airQuality.forEach { entry ->
            val at = offsetLocalDateTime(entry.time, tz) ?: return@forEach
            val aqi = entry.aqi ?: return@forEach
            // Matching is exact equality of datetimes, so readings for hours dropped above, or
            // stamped off the hour, are lost. When two readings share a time, the later one wins.
            forecast.hourly.hours.firstOrNull { it.time.datetime == at }?.let { hour ->
                val point = AirQuality(int = aqi, endpoint = Endpoint.AIR_QUALITY)
                hour.airQuality = point
                // setPoints() already ran for the hour, so its points map takes the value too.
                hour.points[Endpoint.AIR_QUALITY] = point
            }
        }

        // == minutely == //
        minutely.forEach { entry ->
            val at = offsetLocalDateTime(entry.timeIsoOffset, tz) ?: return@forEach
            // Only minutes still ahead are kept.
            if (at < time.timeNow && !WeatherClient.DEBUG_CACHE) return@forEach
            // Minute casts take the raw offset time string with minute resolution; entries before
            // timeNow were already skipped above.
            val cast = MinuteCast().apply {
                this.time = TimePoint(entry.timeIsoOffset, tz = pointTZ, res = Duration.MINUTE)
            }
            // The rate keeps an hourly interval even on a minute cast, since it is a per-hour
            // rate.
            entry.precipRateMmPerHr.validForecaPrecipitationValue()?.let {
                cast.precipIntensity = liquidPrecipitationPoint(it, PMetric.RATE, Duration.HOUR)
            }
            // A minute without a valid rate still yields a cast that carries only its time.
            cast.setPoints()
            forecast.minutely.minutes.add(cast)
        }

        // == daily == //
        daily.forEach { entry ->
            val date = entry.date?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return@forEach
            // Days are compared by date, so today is kept after it has started.
            if (date < time.dateToday && !WeatherClient.DEBUG_CACHE) return@forEach
            // Each day's point is midnight of its date in the forecast zone.
            val cast = DayCast().apply {
                this.time = TimePoint(date.toString(), "00:00", pointTZ)
            }
            // A missing or unknown symbol gives weather without conditions, so the cast is still kept.
            entry.icon.orEmpty().let { icon -> cast.weather = parse(icon)?.let { WeatherPoint(icon, icon, it) } ?: WeatherPoint(icon, icon) }
            // Argument order matters: high and low temperature first, then maximum and minimum
            // feels-like, all in Celsius. Humidity below averages its bounds, so 90 and 60 give 75
            // before the 0 to 100 check. Dew point falls back to the entry's single value when
            // neither bound is given.
            cast.setCelsiusExtremes(entry.temperatureHigh, entry.temperatureLow, entry.maxFeelsLike, entry.minFeelsLike)
            // Ranges are averaged; a lone bound stands for the day.
            listOfNotNull(entry.maxHumidity, entry.minHumidity).takeIf { it.isNotEmpty() }?.average()
                .validForecaProbabilityPercentage()?.let { cast.humidity = PercentagePoint(it, Endpoint.HUMIDITY) }
            (listOfNotNull(entry.maxDewPoint, entry.minDewPoint).takeIf { it.isNotEmpty() }?.average() ?: entry.dewPoint)
                ?.let { cast.dewPoint = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
            entry.cloudCover.validForecaProbabilityPercentage()?.let { cast.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER) }
            entry.pressure?.let { cast.pressure = PressurePoint(it, Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
            entry.uvIndex?.let { cast.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
            (entry.minVisibility ?: entry.visibility)?.let { cast.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
            entry.precipProbability.validForecaProbabilityPercentage()?.let { cast.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY) }
            entry.thunderProbability.validForecaProbabilityPercentage()?.let { cast.thunderProbability = PercentagePoint(it, Endpoint.THUNDER_PROBABILITY) }
            // Daily totals use a one-day interval, unlike the hourly amounts read from the ending
            // entry.
            entry.precipAccumulation.validForecaPrecipitationValue()?.let {
                cast.liquidEquivalentPrecipAccumulation = liquidPrecipitationPoint(it, PMetric.ACCUMULATION, Duration.DAY)
            }
            entry.snowAccumulation.validForecaPrecipitationValue()?.let {
                cast.snowAccumulation = snowAccumulationPoint(it, Duration.DAY)
            }
            // The day's highest wind speed and gust are preferred, with the plain values as
            // fallback when a high is missing.
            msWind(entry.windSpeedHigh ?: entry.windSpeed, entry.windGustHigh ?: entry.windGust, entry.windBearing).let { (speed, gust, bearing) ->
                cast.windSpeed = speed; cast.windGust = gust; cast.windBearing = bearing
            }
            // Sun times come as epoch seconds, or else as local clock times of the day.
            val sunrise = entry.sunriseEpoch?.let { Instant.fromEpochSeconds(it).toLocalDateTime(tz) }
            // Epoch seconds are turned into local time in tz, so each sun time carries its own
            // date, which can differ from the entry's date.
            val sunset = entry.sunsetEpoch?.let { Instant.fromEpochSeconds(it).toLocalDateTime(tz) }
            // An epoch time wins and is formatted to hour and minute. Otherwise the first five
            // characters of the text time are used, so "06:42:10" gives "06:42" on the entry's
            // date. With neither source, that sun time reaches setSunTimes as null.
            cast.setSunTimes((sunrise?.let { hourMinute(it) } ?: entry.sunrise?.take(5))?.let {
                TimePoint((sunrise?.date ?: date).toString(), it, pointTZ, Duration.MINUTE)
            }, (sunset?.let { hourMinute(it) } ?: entry.sunset?.take(5))?.let {
                TimePoint((sunset?.date ?: date).toString(), it, pointTZ, Duration.MINUTE)
            }, date, pointTZ)
            // Moon times shorter than five characters are dropped and longer ones are cut to five.
            // Unlike the sun times, they are always placed on the entry's date.
            entry.moonrise?.takeIf { it.length >= 5 }?.let { cast.moonrise = TimePoint(date.toString(), it.take(5), pointTZ, Duration.MINUTE) }
            entry.moonset?.takeIf { it.length >= 5 }?.let { cast.moonset = TimePoint(date.toString(), it.take(5), pointTZ, Duration.MINUTE) }
            // Mapping of the raw phase value is left to MoonPhase.fromForeca.
            entry.moonphase?.let { cast.moonPhase = MoonPhasePoint(MoonPhase.fromForeca(it)) }
            cast.setPoints()
            forecast.daily.days.add(cast)
        }

        // == alerts == //
        val language = settings.language.value.code
        // The app's language code is read once and picks the description text for every warning.
        warnings.forEach { warning ->
            val expires = offsetLocalDateTime(warning.validUntil, tz) ?: return@forEach
            // Warnings that have already ended are dropped.
            if (expires < time.timeNow && !WeatherClient.DEBUG_CACHE) return@forEach
            val alert = AlertCast().apply {
                // typeDisplayName uses the warning's own name, else the table entry for its type,
                // else the type code, so a nameless "FO" warning is titled "Fog".
                title = warning.typeDisplayName()
                // The text in the app's language, else the first one given.
                description = (warning.description.firstOrNull { it.lang == language } ?: warning.description.firstOrNull())?.text
                // Built from the raw validUntil text; its datetime is what the duplicate check
                // below compares.
                this.expires = TimePoint(warning.validUntil, tz = pointTZ)
            }
            // A warning with the same title and end as one already listed is skipped.
            if (forecast.alerts.list.none { it.title == alert.title && it.expires?.datetime == alert.expires?.datetime }) {
                // Warnings that differ only in description count as duplicates, and the first one
                // met is kept.
                forecast.alerts.list.add(alert)
            }
        }
        // Sections with no usable data come back empty rather than failing the parse.
        return forecast
    }

    /**
     * Decodes a Foreca symbol such as "d320": the day ('d') or night ('n') letter, then cloudiness
     * (0 clear … 4 overcast, 5 thin high clouds, 6 fog), precipitation (0 none, 1 light, 2 showers,
     * 3 heavy, 4 thunder) and its kind (0 rain, 1 sleet, 2 snow). Any other shape gives null. The
     * code argument is not read.
     */
    override fun parse(icon: String, code: Int?): DecodedWeather? {
        // Symbols must be exactly four characters; any other length gives null, and the caller
        // then keeps weather without conditions.
        if (icon.length != 4) return null
        val timeframe = when (icon[0]) {
            'd' -> Timeframe.LIGHT
            'n' -> Timeframe.DARK
            else -> return null
        }
        // digitToIntOrNull accepts only digit characters, so a letter here gives null. The cloud
        // digit is range-checked only when precipitation is 0.
        val cloud = icon[1].digitToIntOrNull() ?: return null
        val precipitation = icon[2].digitToIntOrNull() ?: return null
        // The kind character is checked even when precipitation is 0, so "d00x" gives null
        // although no precipitation would use it.
        val kind = when (icon[3]) {
            '0' -> PKind.Rain(RKind.NORMAL)
            '1' -> PKind.Rain(RKind.SLEET)
            '2' -> PKind.Snow
            else -> return null
        }
        val conditions = mutableListOf<Condition>()
        // When precipitation is present the cloud digit is not read, so "d320" yields one showery
        // moderate rain condition and nothing about clouds.
        when (precipitation) {
            0 -> conditions.add(
                when (cloud) {
                    0 -> Clear(Clarity.FULLY)
                    1 -> Clear(Clarity.MOSTLY)
                    2 -> Cloudy(Cloudiness.PARTLY)
                    3 -> Cloudy(Cloudiness.MOSTLY)
                    4 -> Cloudy(Cloudiness.FULLY)
                    5 -> Cloudy(Cloudiness.MINIMAL)
                    6 -> Unclear(UcKind.FOG)
                    else -> return null
                }
            )
            1 -> conditions.add(Precipitation(kind, PIntensity.LIGHT))
            2 -> conditions.add(Precipitation(kind, PIntensity.MODERATE, isShowery = true))
            3 -> conditions.add(Precipitation(kind, PIntensity.HEAVY))
            // Thunder comes with moderate precipitation of the kind given.
            4 -> {
                conditions.add(Storm(SKind.THUNDER))
                conditions.add(Precipitation(kind, PIntensity.MODERATE))
            }
            else -> return null
        }
        // The second list is always empty for Foreca symbols, and the timeframe comes from the
        // first letter.
        return DecodedWeather(conditions, emptyList(), timeframe)
    }
}
