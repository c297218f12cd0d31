/*
 * Turns XWeather JSON responses into one Forecast holding current conditions, minutes, hours,
 * days, air quality and alerts. decode(cache) merges one cached response per request type into a
 * single batch list. It tags each kept batch with the marker text that parse later searches for:
 * "1min", "1hr", "mdnt2mdnt", "aqi" or "alerts". parse reads each tagged batch in turn and fills
 * the Forecast it created, while the coded-string parse overload maps weather codes to conditions.
 * transformJsonIfNecessary separately rewrites a response whose top-level "response" is an array
 * into a wrapped object form.
 */
package networking.sources.xWeather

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
import Props.Points.TimeZonePoint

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
import zenletia.zenletia.Props.Point.BearingPoint
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.PercentagePoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Point.UvIndexPoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit.DistanceUnit
import zenletia.zenletia.Props.Unit.Unit.PressureUnit
import zenletia.zenletia.Props.Unit.Unit.SpeedUnit
import zenletia.zenletia.Props.Unit.Unit.TemperatureUnit
import zenletia.zenletia.Props.Unit.Unit.VolumeUnit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings

import dependencies.localizationProvider

import libs.Enums.Duration
import libs.Extensions.isSingle

import networking.NetworkHandler
import networking.WeatherClient
import networking.WeatherClient.RequestType
import networking.sources.Cache
import networking.sources.DecodedWeather
import networking.sources.Source
import networking.sources.setSunTimes

import varStrings.substringAfterLast

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Serializable response holder that also carries a flag for secondary alignment, which the cache
 * decoder sets and parse reads when choosing the time zone.
 */
@Serializable
class XWeather : XWeatherResponse() {
    /**
     * Only decode(cache) sets this, before it calls parse. Instances built by the string decode
     * keep false, so they always use the time zone found in the response.
     */
    private var isSecondaryAlignmentSource: Boolean = false

    companion object {
        /**
         * Decodes one raw response string. Unknown JSON keys are ignored, so extra fields in the
         * payload do not fail decoding. Any exception, such as malformed JSON, yields null instead
         * of propagating.
         */
        fun decode(response: String): XWeather? {
            val jsonDecoder = Json { ignoreUnknownKeys = true }
            try {
                return jsonDecoder.decodeFromString<XWeather>(response)
            } catch (e: Exception) {
                return null
            }
        }

        /**
         * Builds a Forecast from cached responses, or returns null when the cache is null, nothing
         * usable was merged, or any step throws. Entries are processed in list order, and each one
         * contributes batches to one shared list on a fresh XWeather.
         */
        fun decode(cache: Cache?, isSecondaryAlignmentSource: Boolean = false): Forecast? {
            if (cache == null) return null

            try {
                val jsonDecoder = Json { ignoreUnknownKeys = true }
                val result = XWeather()
                result.isSecondaryAlignmentSource = isSecondaryAlignmentSource

                // The batch list must exist before the loop, because every branch appends through
                // safe calls and would silently add nothing to a null list.
                result.response = XWeatherBatches()
                result.response!!.batches = arrayListOf()
                // The loop variable shadows the cache parameter, so inside the loop "cache" is a
                // single list entry with its own type and json.
                for (cache in cache.list) {
                    when(cache.type) {
                        RequestType.DAILY -> {
                            val response = jsonDecoder.decodeFromString<XWeather>(cache.json)
                            // A daily response is used in one of two ways. Either a batch already
                            // named with "mdnt2mdnt" is taken, or a lone batch is renamed to that
                            // marker so parse can find it. Responses matching neither case add
                            // nothing.
                            if (response.response?.batches?.firstOrNull {
                                it.request?.contains("mdnt2mdnt") == true
                                } != null) {
                                result.response?.batches?.add(response
                                    .response!!.batches!!.first {
                                        it.request?.contains("mdnt2mdnt") == true
                                    })
                            } else if (
                                response.response?.batches?.count()?.isSingle() == true
                            ) {
                                // Renaming happens on the decoded copy before it is appended, so
                                // the batch enters the shared list already carrying the daily
                                // marker.
                                response.response!!.batches!!.firstOrNull()?.request = "mdnt2mdnt"
                                result.response?.batches?.addAll(response.response!!.batches!!)
                            }
                        }
                        // Same selection as the daily case, but keyed on "1hr". parse only looks
                        // for hourly periods in a batch whose request contains that text.
                        RequestType.HOURLY -> {
                            val response = jsonDecoder.decodeFromString<XWeather>(cache.json)
                            if (response.response?.batches?.firstOrNull {
                                    it.request?.contains("1hr") == true
                                } != null) {
                                result.response?.batches?.add(response
                                    .response!!.batches!!.first {
                                        it.request?.contains("1hr") == true
                                    })
                            } else if (
                                response.response?.batches?.count()?.isSingle() == true
                            ) {
                                // A single unnamed batch is assumed hourly and relabelled "1hr"
                                // for the lookup in parse.
                                response.response!!.batches!!.firstOrNull()?.request = "1hr"
                                result.response?.batches?.addAll(response.response!!.batches!!)
                            }
                        }
                        // A BATCH entry replaces the whole accumulated response object. Batches
                        // merged from entries before it are therefore discarded, and later entries
                        // append to this entry's batch list. If that list is null, later appends
                        // do nothing.
                        RequestType.BATCH -> {
                            val response = jsonDecoder.decodeFromString<XWeather>(cache.json)
                            response.response?.let { result.response = it }
                        }
                        // Same selection as the daily and hourly cases, keyed on "1min" for the
                        // minute periods parse reads.
                        RequestType.MINUTELY -> {
                            val response = jsonDecoder.decodeFromString<XWeather>(cache.json)
                            if (response.response?.batches?.firstOrNull {
                                    it.request?.contains("1min") == true
                                } != null) {
                                result.response?.batches?.add(response
                                    .response!!.batches!!.first {
                                        it.request?.contains("1min") == true
                                    })
                            } else if (
                                response.response?.batches?.count()?.isSingle() == true
                            ) {
                                response.response!!.batches!!.firstOrNull()?.request = "1min"
                                result.response?.batches?.addAll(response.response!!.batches!!)
                            }
                        }
                        // Only the first batch whose request mentions "airquality" is kept. It is
                        // renamed to "aqi" because parse searches for "aqi", and "airquality" does
                        // not contain that text.
                        RequestType.AIR_QUALITY -> {
                            val response = jsonDecoder.decodeFromString<XWeather>(cache.json)
                            response.response?.batches?.firstOrNull {
                                it.request?.contains("airquality") == true
                            }?.let {
                                it.request = "aqi"
                                result.response?.batches?.add(it)
                            }
                        }
                        // Every batch of an alert response is appended, but only the first is
                        // renamed "alerts". parse reads just the first batch whose request
                        // contains "alerts".
                        RequestType.ALERT -> {
                            val response = jsonDecoder.decodeFromString<XWeather>(cache.json)
                            response.response?.batches?.firstOrNull()?.request = "alerts"
                            response.response?.batches?.let {
                                result.response?.batches?.addAll(it)
                            }
                        }

                        else -> {}
                    }
                }
                // Parsing runs only when at least one batch was merged. An empty or missing list
                // falls through to the null return.
                if (result.response?.batches?.isNotEmpty() == true) {
                    return result.parse()
                }
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * Rewrites a top-level "response" array into an object under the same key, with one
         * wrapper per array element. For example, {"response":[A,B]} becomes
         * {"response":{"responses":[{"success":true,"response":[A]},{"success":true,"response":[B]}]}}.
         * All other top-level keys are kept.
         */
        fun transformJsonIfNecessary(response: String): String {
            try {
                val jsonDecoder = Json { ignoreUnknownKeys = true }

                val jsonData: JsonElement = jsonDecoder.parseToJsonElement(response)
                if (jsonData is JsonObject) {
                    val batches = jsonData["response"]
                    // Only an array under "response" triggers the rewrite. Objects, primitives or
                    // a missing key leave the input string returned unchanged at the end.
                    if (batches is JsonArray) {
                        val batchesWrapper = JsonObject(
                            buildMap {
                                put("responses", JsonArray(
                                    batches.map {
                                        JsonObject(
                                            buildMap {
                                                put("success", JsonPrimitive(true))
                                                // Each element is wrapped in a one-item array, so
                                                // every wrapper holds exactly one of the original
                                                // entries.
                                                put("response", JsonArray(listOf(it)))
                                            }
                                        )
                                    }
                                ))
                            }
                        )

                        // Copying the original map and overwriting "response" keeps sibling keys
                        // such as error fields in the output.
                        val modifiedData = JsonObject(jsonData.toMutableMap().apply {
                            put("response", batchesWrapper)
                        })
                        return modifiedData.toString()
                    }
                }
            }
            catch (e: Exception) {
                // On failure the error is printed and the original string is returned, so callers
                // always get text back.
                println("Error during JSON transformation: ${e.message}")
            }

            return response
        }
    }


    /**
     * Builds a Forecast from the batches by locating each section through its request marker and
     * reading the first data entry's periods. Sections are independent except that air quality is
     * attached to hours already added, and all times use the zone chosen first. With no response
     * object the empty Forecast is returned at once.
     */
    override fun parse(): Forecast {
        val result = Forecast(Source.X_WEATHER)
        val batches = response?.batches ?: return result

        // The time zone comes from the profile of the first batch's first data entry. If it is
        // absent, result.time keeps whatever Forecast set up by default.
        batches.firstOrNull()?.data?.firstOrNull()?.profile?.tz?.let {
            val point = TimeZonePoint(it)
            // A secondary alignment source keeps the time zone of the primary forecast
            result.time = TimeCast(
                if (isSecondaryAlignmentSource
                    && NetworkHandler.shared().forecastFlow.value?.source == settings.source.value
                    && Source.X_WEATHER != settings.source.value) {
                    Forecast.shared.time.tz
                } else {
                    point
                }
            )
        }
        // Read after the assignment above, so every TimePoint built below uses the chosen zone.
        val tz = result.time.tz

        // These are aliases of the result's own collections and current cast. Adding to or
        // assigning through them fills the returned Forecast directly.
        val alerts = result.alerts
        val minutely = result.minutely.minutes
        val hourly = result.hourly.hours
        val daily = result.daily.days
        val current = result.currently
        val time = result.time

        // Minute Data
        val requestMinutely = batches.firstOrNull {
            it.request?.contains("1min") == true
        }
        val minuteList = requestMinutely?.data?.firstOrNull()?.periods
        // Counts only the minutes that were not skipped
        var index = 0
        // Minutes earlier than time.timeStartOfHour are skipped entirely. A minute with no
        // timestamp is still processed, because the check sits inside the timestamp block.
        minuteList?.forEach { minuteBuffer ->
            val minute = MinuteCast()

            minuteBuffer.dateTimeISO?.let {
                val minuteTime = TimePoint(it, tz)

                minute.time = minuteTime

                // For example, a minute stamped before the start-of-hour time returns early here,
                // while one at or after it is kept. The first kept minute also becomes the current
                // time.
                if (minute.time.datetime >= time.timeStartOfHour) {
                    if (index == 0) {
                        current.time = minuteTime
                    }
                } else {
                    return@forEach
                }
            }

            // A minute with probability data sets the current probability only while it is the
            // first kept minute.
            minuteBuffer.pop?.let {
                minute.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY)

                if (index == 0) {
                    current.precipProbability = minute.precipProbability
                }
            }

            // Accumulation is stored only when validXWeatherPrecipitationValue yields a value. The
            // derived rate is tagged as a rate with hourly duration, unlike the per-minute
            // accumulation it comes from.
            validXWeatherPrecipitationValue(minuteBuffer.precipMM)?.let {
                minute.liquidEquivalentPrecipAccumulation = VolumePoint(
                    Endpoint.PRECIP_ACCUMULATION,
                    it,
                    VolumeUnit(Volume.mm),
                    VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.MINUTE)
                )

                // The intensity depends on the rate helper. When it yields null,
                // minute.precipIntensity stays unset, and that unset value is what gets copied to
                // current below.
                xWeatherHourlyAverageRate(it, Duration.MINUTE)?.let {
                    minute.precipIntensity = VolumePoint(
                        Endpoint.PRECIP_INTENSITY,
                        it,
                        VolumeUnit(Volume.mm),
                        VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.RATE, Duration.HOUR)
                    )
                }

                // Both current fields are taken from the first kept minute together, so a missing
                // rate still leaves the accumulation copied.
                if (index == 0) {
                    current.precipIntensity = minute.precipIntensity
                    current.liquidEquivalentPrecipAccumulation = minute.liquidEquivalentPrecipAccumulation
                }
            }

            // Snow uses centimetres and the snow-depth quantity, kept apart from the millimetre
            // liquid-equivalent figures.
            validXWeatherPrecipitationValue(minuteBuffer.snowCM)?.let {
                minute.snowAccumulation = VolumePoint(
                    Endpoint.PRECIP_ACCUMULATION,
                    it,
                    VolumeUnit(Volume.cm),
                    VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, Duration.MINUTE)
                )

                if (index == 0) {
                    current.snowAccumulation = minute.snowAccumulation
                }
            }

            // setPoints runs after all fields are assigned, then the minute is appended to the
            // result's minute list.
            minute.setPoints()
            minutely.add(minute)

            // The remaining current readings come only from the first kept minute. Later minutes
            // contribute nothing to current.
            if (index == 0) {
                // Current from 1min request
                minuteBuffer.dewpointC?.let {
                    current.dewPoint = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT)
                }

                minuteBuffer.feelslikeC?.let {
                    current.apparentTemperature = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE)
                }

                minuteBuffer.humidity?.let {
                    current.humidity = PercentagePoint(it, Endpoint.HUMIDITY)
                }

                minuteBuffer.pressureMB?.let {
                    current.pressure = PressurePoint(it, PressureUnit(Pressure.mb), Endpoint.PRESSURE)
                }

                minuteBuffer.sky?.let {
                    current.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER)
                }

                minuteBuffer.tempC?.let {
                    current.temperature = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                }

                minuteBuffer.uvi?.let {
                    current.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX)
                }

                minuteBuffer.visibilityKM?.let {
                    current.visibility = DistancePoint(it, DistanceUnit(Distance.km), Endpoint.VISIBILITY)
                }

                minuteBuffer.windSpeedMPH?.let {
                    current.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, SpeedUnit(Speed.mph))
                }

                minuteBuffer.windGustMPH?.let {
                    current.windGust = SpeedPoint(Endpoint.WIND_GUST, it, SpeedUnit(Speed.mph))
                }

                // The bearing is attached to the speed only if a wind speed was already set.
                // Parsing speed before direction is what makes this possible.
                minuteBuffer.windDirDEG?.let {
                    current.windBearing = BearingPoint(it)
                    current.windSpeed?.let { speed ->
                        if (speed is SpeedPoint) {
                            speed.addBearing(current.windBearing as BearingPoint)
                        }
                    }
                }
            }
            index++
        }
        // Falls back to the current moment when no kept minute supplied a time, for example when
        // the minute batch is missing.
        if (!current.isTimeKnown) {
            current.time = TimePoint(time.timeNow)
        }

        // Hour Data
        val requestHourly = batches.firstOrNull {
            // Hourly periods come from the first batch whose request contains "1hr", which
            // decode(cache) guarantees for a lone hourly batch.
            it.request?.contains("1hr") == true
        }
        val hourList = requestHourly?.data?.firstOrNull()?.periods
        hourList?.forEach { hourBuffer ->
            val hour = HourCast()

            hourBuffer.dateTimeISO?.let {
                hour.time = TimePoint(it, tz, Duration.HOUR)
            }

            // Hours starting before time.timeStartOfHour are dropped unless
            // WeatherClient.DEBUG_CACHE is set, which keeps every period including past ones.
            if (hour.time.datetime >= time.timeStartOfHour || WeatherClient.DEBUG_CACHE) {
                hourBuffer.dewpointC?.let {
                    hour.dewPoint = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT)
                }

                hourBuffer.feelslikeC?.let {
                    hour.apparentTemperature = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE)
                }

                hourBuffer.humidity?.let {
                    hour.humidity = PercentagePoint(it, Endpoint.HUMIDITY)
                }

                hourBuffer.pop?.let {
                    hour.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY)
                }

                validXWeatherPrecipitationValue(hourBuffer.precipMM)?.let {
                    hour.liquidEquivalentPrecipAccumulation = VolumePoint(
                        Endpoint.PRECIP_ACCUMULATION,
                        it,
                        VolumeUnit(Volume.mm),
                        VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.HOUR)
                    )

                    // As with minutes, the hourly accumulation is turned into a rate by the
                    // helper, and intensity stays unset when it yields null.
                    xWeatherHourlyAverageRate(it, Duration.HOUR)?.let {
                        hour.precipIntensity = VolumePoint(
                            Endpoint.PRECIP_INTENSITY,
                            it,
                            VolumeUnit(Volume.mm),
                            VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.RATE, Duration.HOUR)
                        )
                    }
                }

                hourBuffer.pressureMB?.let {
                    hour.pressure = PressurePoint(it, PressureUnit(Pressure.mb), Endpoint.PRESSURE)
                }

                validXWeatherPrecipitationValue(hourBuffer.snowCM)?.let {
                    hour.snowAccumulation = VolumePoint(
                        Endpoint.PRECIP_ACCUMULATION,
                        it,
                        VolumeUnit(Volume.cm),
                        VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, Duration.HOUR)
                    )
                }

                hourBuffer.sky?.let {
                    hour.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER)
                }

                hourBuffer.tempC?.let {
                    hour.temperature = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                }

                hourBuffer.uvi?.let {
                    hour.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX)
                }

                hourBuffer.visibilityKM?.let {
                    hour.visibility = DistancePoint(it, DistanceUnit(Distance.km), Endpoint.VISIBILITY)
                }

                hourBuffer.windSpeedMPH?.let {
                    hour.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, SpeedUnit(Speed.mph))
                }

                hourBuffer.windGustMPH?.let {
                    hour.windGust = SpeedPoint(Endpoint.WIND_GUST, it, SpeedUnit(Speed.mph))
                }

                // Direction is joined to speed only when a speed exists, matching the minute
                // handling.
                hourBuffer.windDirDEG?.let {
                    hour.windBearing = BearingPoint(it)
                    hour.windSpeed?.let { speed ->
                        if (speed is SpeedPoint) {
                            speed.addBearing(hour.windBearing as BearingPoint)
                        }
                    }
                }

                // Missing codes or icons become empty strings. The coded string, not the icon, is
                // what gets decoded into conditions.
                val weatherCode = hourBuffer.weatherPrimaryCoded ?: ""
                val iconString = hourBuffer.icon ?: ""
                hour.weather = WeatherPoint(weatherCode, iconString, parse(weatherCode))

                // Only hours that passed the time filter are appended, so positions in the hourly
                // list start at the first kept hour.
                hour.setPoints()
                hourly.add(hour)
            }
        }

        // Day Data
        val requestDaily = batches.firstOrNull {
            // Daily periods come from the first batch containing "mdnt2mdnt", the marker
            // decode(cache) assigns to daily data.
            it.request?.contains("mdnt2mdnt") == true
        }
        val dayList = requestDaily?.data?.firstOrNull()?.periods
        dayList?.forEach { dayBuffer ->
            val day = DayCast()

            dayBuffer.dateTimeISO?.let {
                day.time = TimePoint(it, tz, Duration.DAY)
            }

            // Days are compared by date, so today's period is kept even after its start time has
            // passed. Earlier dates are dropped unless DEBUG_CACHE is set.
            if (day.time.datetime.date >= time.dateToday || WeatherClient.DEBUG_CACHE) {
                dayBuffer.avgDewpointC?.let {
                    day.dewPoint = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT)
                }

                dayBuffer.humidity?.let {
                    day.humidity = PercentagePoint(it, Endpoint.HUMIDITY)
                }

                // The one maximum feeds both the overall and the daytime maximum. In the same way,
                // the minimum feeds both the overall and the night minimum.
                dayBuffer.maxTempC?.let {
                    day.temperatureMax = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                    day.temperatureDayMax = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                }

                dayBuffer.maxFeelslikeC?.let {
                    day.apparentTemperatureMax = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE)
                    day.apparentTemperatureDayMax = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE)
                }

                dayBuffer.minTempC?.let {
                    day.temperatureMin = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                    day.temperatureNightMin = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)
                }

                dayBuffer.minFeelslikeC?.let {
                    day.apparentTemperatureMin = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE)
                    day.apparentTemperatureNightMin = TemperaturePoint(it, TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE)
                }

                dayBuffer.pop?.let {
                    day.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY)
                }

                validXWeatherPrecipitationValue(dayBuffer.precipMM)?.let {
                    day.liquidEquivalentPrecipAccumulation = VolumePoint(
                        Endpoint.PRECIP_ACCUMULATION,
                        it,
                        VolumeUnit(Volume.mm),
                        VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.DAY)
                    )
                }

                dayBuffer.pressureMB?.let {
                    day.pressure = PressurePoint(it, PressureUnit(Pressure.mb), Endpoint.PRESSURE)
                }

                dayBuffer.sky?.let {
                    day.cloudCover = PercentagePoint(it, Endpoint.CLOUD_COVER)
                }

                validXWeatherPrecipitationValue(dayBuffer.snowCM)?.let {
                    day.snowAccumulation = VolumePoint(
                        Endpoint.PRECIP_ACCUMULATION,
                        it,
                        VolumeUnit(Volume.cm),
                        VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, Duration.DAY)
                    )
                }

                // Sunrise and sunset are read at minute precision in the forecast zone. Either may
                // be null, and the day's date and zone are passed alongside them.
                day.setSunTimes(dayBuffer.sunriseISO?.let { TimePoint(it, tz, Duration.MINUTE) },
                    dayBuffer.sunsetISO?.let { TimePoint(it, tz, Duration.MINUTE) }, day.time.datetime.date, tz)

                dayBuffer.uvi?.let {
                    day.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX)
                }

                dayBuffer.visibilityKM?.let {
                    day.visibility = DistancePoint(it, DistanceUnit(Distance.km), Endpoint.VISIBILITY)
                }

                dayBuffer.windSpeedMPH?.let {
                    day.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, SpeedUnit(Speed.mph))
                }

                dayBuffer.windGustMPH?.let {
                    day.windGust = SpeedPoint(Endpoint.WIND_GUST, it, SpeedUnit(Speed.mph))
                }

                dayBuffer.windDirDEG?.let {
                    day.windBearing = BearingPoint(it)
                    day.windSpeed?.let { speed ->
                        if (speed is SpeedPoint) {
                            speed.addBearing(day.windBearing as BearingPoint)
                        }
                    }
                }

                // Days are parsed from the coded field, with a clear sky as the fallback. The
                // stored icon string stays empty when the icon is missing.
                val weatherCode = dayBuffer.weatherPrimaryCoded ?: "::CL"
                val iconString = dayBuffer.icon ?: ""
                day.weather = WeatherPoint(weatherCode, iconString, parse(weatherCode))

                // As with hours, only days that passed the date filter are appended.
                day.setPoints()
                daily.add(day)
            }
        }

        // Air Quality Data
        val requestAQC = batches.firstOrNull {
            // Air quality is found under "aqi", the name decode(cache) gives the batch it
            // selected.
            it.request?.contains("aqi") == true
        }
        val airQualityList = requestAQC?.data?.firstOrNull()?.periods
        // Periods are paired with hours by position: the third period goes to the third hour kept
        // above. Periods beyond the hourly list's size are ignored through getOrNull.
        airQualityList?.forEachIndexed { index, aqiBuffer ->
            aqiBuffer.aqi?.let {
                val aqi = AirQuality(int = it, endpoint = Endpoint.AIR_QUALITY)

                hourly.getOrNull(index)?.airQuality = aqi
                // The value is stored both on the field and in the points map, because setPoints
                // for these hours ran before air quality was known.
                hourly.getOrNull(index)?.points[Endpoint.AIR_QUALITY] = aqi
            }
        }

        // Alerts
        val requestAlerts = batches.firstOrNull {
            // Alerts are read from every data entry of the first batch containing "alerts", not
            // from a periods list.
            it.request?.contains("alerts") == true
        }
        requestAlerts?.data?.let { alertBufferList ->
            alertBufferList.forEach { alertBuffer ->
                val alert = AlertCast()

                alertBuffer.details?.let { details ->
                    alert.description = details.body!!

                    // An alert with no type keeps a null title and is never added below. A type
                    // that AlertType.fromCode does not recognise gets the localized generic title
                    // instead.
                    details.type?.let {
                        AlertType.fromCode(it)?.let {
                            alert.title = it.string
                        } ?: run {
                            alert.title = localizationProvider.getString("severe_weather")
                        }
                    }
                }

                alertBuffer.timestamps?.let { timestamps ->
                    timestamps.expiresISO?.let {
                        // The expiry time is built without the forecast zone, unlike the period
                        // times above.
                        alert.expires = TimePoint(it)
                    }
                }

                // Expired alerts and alerts without an expiry are dropped unless DEBUG_CACHE is
                // set. Even then, an alert must have both a title and an expiry to be stored.
                if ((alert.expires != null && alert.expires!!.datetime >= time.timeNow) || WeatherClient.DEBUG_CACHE) {
                    if (alert.title != null && alert.expires != null) {
                        // Duplicates are skipped when an alert with the same title and the same
                        // expiry datetime is already in the list. The first occurrence in data
                        // order is kept.
                        if (alerts.list.filter {
                                it.title == alert.title
                                && it.expires?.datetime == alert.expires?.datetime
                        }.isNotEmpty()) {
                            return@forEach
                        }
                        alerts.list.add(alert)
                    }
                }
            }
        }

        return result
    }

    /**
     * Maps one coded weather string to a single condition. Strings starting with "::" describe sky
     * cover. All others are read as an intensity marker plus a phenomenon code taken after the
     * last colon.
     */
    override fun parse(icon: String, code: Int?): DecodedWeather {
        val conditions: MutableList<Condition> = mutableListOf()
        val uninterpretedCode: MutableList<String> = mutableListOf()
        var primaryTimeframe: Timeframe = Timeframe.UNDEFINED


        // In sky codes only the last two characters matter. Any value not matched below, including
        // "CL", counts as fully clear.
        if (icon.startsWith("::")) {
            // Format is ::XX
            when (icon.takeLast(2)) {
                "BK" -> {
                    // Mostly Cloudy
                    conditions.add(
                        Cloudy(
                            Cloudiness.MOSTLY
                        )
                    )
                }
                "OV" -> {
                    // Cloudy
                    conditions.add(
                        Cloudy(
                            Cloudiness.FULLY
                        )
                    )
                }
                "FW" -> {
                    // Mostly Sunny
                    conditions.add(
                        Clear(
                            Clarity.MOSTLY
                        )
                    )
                }
                "SC" -> {
                    // Partly Cloudy
                    conditions.add(
                        Cloudy(
                            Cloudiness.PARTLY
                        )
                    )
                }
                else -> {
                    // Sunny
                    conditions.add(
                        Clear(
                            Clarity.FULLY
                        )
                    )
                }
            }

        } else {
            // Precipitation Types
            val intensity = if (icon.contains(":VL:")) {
                PIntensity.DRIZZLE
            } else if (icon.contains(":L:")) {
                PIntensity.LIGHT
            } else if (icon.contains(":H:")) {
                PIntensity.HEAVY
            } else if (icon.contains(":VH:")) {
                PIntensity.DOWNPOUR
            } else {
                PIntensity.MODERATE
            }

            // The phenomenon is whatever substringAfterLast returns for ":". Some branches ignore
            // the intensity found above: drizzle always uses DRIZZLE and rain showers always use
            // SHOWERS.
            when (icon.substringAfterLast(":")) {
                "IP", "RS", "WM" -> {
                    // Sleet
                    conditions.add(
                        Precipitation(
                            PKind.Rain(RKind.SLEET),
                            intensity
                        )
                    )
                }
                "BS", "S", "SI", "SW" -> {
                    // Snow / Snow Blowing / Snow Intermittent / Snow Showers
                    // TODO: check snow shower
                    conditions.add(
                        Precipitation(
                            PKind.Snow,
                            intensity
                        )
                    )
                }
                "L", "ZL" -> {
                    // Drizzle / Freezing Drizzle
                    conditions.add(
                        Precipitation(
                            PKind.Rain(RKind.NORMAL),
                            PIntensity.DRIZZLE
                        )
                        // TODO: check freezing
                    )
                }
                "R", "ZR" -> {
                    // Rain / Freezing Rain
                    conditions.add(
                        Precipitation(
                            PKind.Rain(RKind.NORMAL),
                            intensity
                        )
                    )
                }
                "RW" -> {
                    // Rain Showers
                    conditions.add(
                        Precipitation(
                            PKind.Rain(RKind.NORMAL),
                            PIntensity.SHOWERS
                        )
                    )
                }
                "A" -> {
                    // Hail
                    conditions.add(
                        Precipitation(
                            PKind.Rain(RKind.HAIL),
                            intensity
                        )
                    )
                }
                "BN" -> {
                    // Blowing Sand
                    conditions.add(Storm(SKind.SAND))
                }
                "BD" -> {
                    // Blowing Dust
                    conditions.add(Storm(SKind.DUST))
                }
                "BR" -> {
                    // Mist
                    conditions.add(Unclear(UcKind.MIST))
                }
                "F", "IF", "ZF" -> {
                    // Fog ...
                    conditions.add(Unclear(UcKind.FOG))
                }
                "H" -> {
                    // Haze
                    conditions.add(Unclear(UcKind.HAZE))
                }
                "TO" -> {
                    // Tornado
                    conditions.add(Storm(SKind.TORNADO))
                }
                "UP" -> {
                    // Unknown Precipitation
                    // TODO: check mix
                    conditions.add(
                        Precipitation(
                            PKind.Mixed,
                            intensity
                        )
                    )
                }
                else -> {
                    // Situation of the sky
                    conditions.add(Cloudy(Cloudiness.MAINLY))
                }
            }
        }
        // Air conditions are always empty here, and the list holds exactly one condition, since
        // each branch above adds one.
        return DecodedWeather(
            conditions = conditions.toList(),
            airs = emptyList(),
            timeframe = primaryTimeframe
        )

    }
}
