/*
 * Turns cached Met Office hourly and daily series into one Forecast. decode fills the private
 * series lists and coordinates from the cache through decodeCache, which then calls parse(). parse
 * builds the hours, copies the first kept hour into the current conditions, and then builds the
 * days, with sun times worked out from the coordinates. Hours, days and sun times share one
 * timezone from decodedTimeZone. Each weather code goes through parse(icon, code), which gives
 * conditions and a timeframe.
 */
package networking.sources.metOffice

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity
import Attributes.Weather.WeatherPoint

import Cast.Day.DayCast
import Cast.Hour.HourCast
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
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.PercentagePoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Point.UvIndexPoint
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume

import kotlinx.datetime.LocalDate
import kotlinx.datetime.toLocalDateTime

import libs.Enums.Duration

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
import networking.sources.validPrecipitationValue

/**
 * Decoder of Met Office DataHub site-specific responses: the hourly series (cached as HOURLY) and
 * the daily series (DAILY). Times are UTC ("2030-01-01T10:00Z"); speeds m/s, visibility m,
 * pressure Pa, precipitation mm. The first hour also stands for the current conditions.
 */
class MetOffice : Response {
    /**
     * Filled only by decode. When no HOURLY entry is cached, it stays empty and the forecast gets
     * no hours, so the current time falls back to now.
     */
    private var hourly: List<MetOfficeHourlySeries> = emptyList()
    /**
     * Stays empty when only hourly data is cached, and the forecast then has no days.
     */
    private var daily: List<MetOfficeDailySeries> = emptyList()
    // Longitude and latitude of the forecast point, for the sun times the series lack.
    private var coordinates: List<Double> = emptyList()
    // Set when decoded as a secondary source, so it can reuse the primary forecast's timezone.
    private var isSecondaryAlignmentSource: Boolean = false

    companion object {
        /**
         * Entries from other sources are skipped; a later entry of a type replaces an earlier one.
         * Without any hourly or daily entry, or when any decode or parse step throws, the result is
         * null.
         */
        fun decode(cache: Cache?, isAlignment: Boolean = false): Forecast? =
            MetOffice().apply { isSecondaryAlignmentSource = isAlignment }.decodeCache(cache, Source.MET_OFFICE,
                { hourly.isEmpty() && daily.isEmpty() }) { json, cached ->
                when (cached.type) {
                    // Only the first feature is read. A collection with no features leaves hourly
                    // and coordinates as they were, and a feature without timeSeries sets hourly
                    // to empty.
                    RequestType.HOURLY -> json.decodeFromString<MetOfficeFeatureCollection<MetOfficeHourlySeries>>(cached.json)
                        .features.firstOrNull()?.let { feature ->
                            hourly = feature.properties?.timeSeries.orEmpty()
                            // Both branches overwrite coordinates, so the series decoded last
                            // decides them; an entry without geometry keeps the earlier value.
                            feature.geometry?.coordinates?.let { coordinates = it }
                        }
                    RequestType.DAILY -> json.decodeFromString<MetOfficeFeatureCollection<MetOfficeDailySeries>>(cached.json)
                        .features.firstOrNull()?.let { feature ->
                            daily = feature.properties?.timeSeries.orEmpty()
                            feature.geometry?.coordinates?.let { coordinates = it }
                        }
                    else -> {}
                }
            }

        /** Pa to mb (hPa). */
        private fun millibars(pascals: Double): Double = pascals / 100.0
    }

    /**
     * The passes must run in this order: the current conditions copy the first built hour, so the
     * hourly pass has to come first.
     */
    override fun parse(): Forecast {
        val forecast = Forecast(source = Source.MET_OFFICE)
        // The zone is fetched once, so hours, days and sun times all use one clock; as an
        // alignment source it may be the primary forecast's zone.
        val pointTZ = decodedTimeZone(Source.MET_OFFICE, isSecondaryAlignmentSource)
        forecast.time = TimeCast(pointTZ)
        // tz is the kotlinx TimeZone used to turn the UTC strings and instants into local
        // wall-clock times.
        val tz = pointTZ.raw
        // time supplies the reference values used below: the start of the hour, today's date and
        // now.
        val time = forecast.time

        // == hourly == //
        hourly.forEach { entry ->
            val start = offsetLocalDateTime(entry.time, tz) ?: return@forEach
            // Hours that started before the current hour are dropped.
            if (start < time.timeStartOfHour && !WeatherClient.DEBUG_CACHE) return@forEach
            // An hour reaches this point only if it starts at or after the current hour: at 10:25
            // in UTC+1, "2030-01-01T09:00Z" becomes 10:00 and is kept, while "08:00Z" is dropped,
            // unless DEBUG_CACHE is set.
            val cast = HourCast().apply {
                // The !! cannot fail here, because offsetLocalDateTime returns a value only for a
                // non-null string.
                this.time = TimePoint(entry.time!!, tz = pointTZ, res = Duration.HOUR)
            }
            // A missing or unknown code gives weather without conditions, so the hour is still kept.
            val code = entry.significantWeatherCode
            // For code 12, parse gives light rain, and "12" fills both WeatherPoint strings. A
            // rejected code such as 4 still gives WeatherPoint("4", "4"), and a null code gives
            // two empty strings.
            cast.weather = parse(code?.toString().orEmpty(), code)?.let { WeatherPoint(code.toString(), code.toString(), it) }
                ?: WeatherPoint(code?.toString().orEmpty(), code?.toString().orEmpty())
            entry.screenTemperature?.let { cast.temperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
            entry.feelsLikeTemperature?.let { cast.apparentTemperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE) }
            entry.screenDewPointTemperature?.let { cast.dewPoint = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
            entry.screenRelativeHumidity?.let { cast.humidity = PercentagePoint(it, Endpoint.HUMIDITY) }
            // mslp is in Pa, so 101325 becomes 1013.25 mb.
            entry.mslp?.let { cast.pressure = PressurePoint(millibars(it), Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
            entry.uvIndex?.let { cast.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
            // Visibility in metres becomes km: 25000 gives 25 km.
            entry.visibility?.let { cast.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
            // Values outside 0–100 are dropped, not clamped, so 105 leaves precipProbability
            // unset.
            entry.probOfPrecipitation?.takeIf { it in 0.0..100.0 }?.let { cast.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY) }
            // The three amounts pass through validPrecipitationValue: a negative or NaN reading
            // leaves the field unset, while 0.0 is kept.
            entry.precipitationRate.validPrecipitationValue()?.let {
                cast.precipIntensity = VolumePoint(Endpoint.PRECIP_INTENSITY, it, Unit.VolumeUnit(Volume.mm), VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.RATE, Duration.HOUR))
            }
            entry.totalPrecipAmount.validPrecipitationValue()?.let {
                cast.liquidEquivalentPrecipAccumulation = VolumePoint(Endpoint.PRECIP_ACCUMULATION, it, Unit.VolumeUnit(Volume.mm), VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.HOUR))
            }
            // Snow is tagged as snow depth, separate from the liquid-equivalent total above.
            entry.totalSnowAmount.validPrecipitationValue()?.let {
                cast.snowAccumulation = VolumePoint(Endpoint.PRECIP_ACCUMULATION, it, Unit.VolumeUnit(Volume.mm), VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, Duration.HOUR))
            }
            // A missing speed still lets gust and bearing be set; the bearing is attached to the
            // speed only when a speed exists.
            msWind(entry.windSpeed10m, entry.windGustSpeed10m, entry.windDirectionFrom10m).let { (speed, gust, bearing) ->
                cast.windSpeed = speed; cast.windGust = gust; cast.windBearing = bearing
            }
            // setPoints runs only after every field of the hour has been assigned.
            cast.setPoints()
            // Hours are appended in series order; the first one added is the one copied into the
            // current conditions.
            forecast.hourly.hours.add(cast)
        }

        // == current == //
        // The series has no observation: the first hour kept stands for now.
        val current = forecast.currently
        // If every hour was dropped as past, nothing is copied here and current gets only the
        // fallback time below.
        forecast.hourly.hours.firstOrNull()?.let { hour ->
            current.time = hour.time
            // Weather is copied only when isWeatherKnown holds for the hour; every other field is
            // copied as it is, nulls included.
            if (hour.isWeatherKnown) current.weather = hour.weather
            current.temperature = hour.temperature
            current.apparentTemperature = hour.apparentTemperature
            current.dewPoint = hour.dewPoint
            current.humidity = hour.humidity
            current.pressure = hour.pressure
            current.uvIndex = hour.uvIndex
            current.visibility = hour.visibility
            current.precipProbability = hour.precipProbability
            current.precipIntensity = hour.precipIntensity
            current.liquidEquivalentPrecipAccumulation = hour.liquidEquivalentPrecipAccumulation
            current.snowAccumulation = hour.snowAccumulation
            current.windSpeed = hour.windSpeed
            current.windGust = hour.windGust
            current.windBearing = hour.windBearing
        }
        // This is reached without a time when no hour was kept, so the current block is still
        // stamped with now.
        if (!current.isTimeKnown) {
            current.time = TimePoint(time.timeNow)
        }

        // == daily == //
        val longitude = coordinates.getOrNull(0)
        // The geometry is in GeoJSON order, longitude first, so index 1 is the latitude.
        val latitude = coordinates.getOrNull(1)
        daily.forEach { entry ->
            // Daily entries are stamped at midnight UTC of their day; the date is the day's.
            val date = entry.time?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return@forEach
            // take(10) reads the date without any zone shift, so "2030-01-01T00:00Z" is 1 January
            // even where local time is still 31 December. Days before today are dropped; today is
            // kept.
            if (date < time.dateToday && !WeatherClient.DEBUG_CACHE) return@forEach
            val cast = DayCast().apply {
                // Each day is stamped at local midnight in the point's zone.
                this.time = TimePoint(date.toString(), "00:00", pointTZ)
            }
            // The day's code, else the night's.
            val code = entry.daySignificantWeatherCode ?: entry.nightSignificantWeatherCode
            // The night code is used only when the day code is absent, so a night code such as 0
            // gives the whole day a DARK timeframe.
            cast.weather = parse(code?.toString().orEmpty(), code)?.let { WeatherPoint(code.toString(), code.toString(), it) }
                ?: WeatherPoint(code?.toString().orEmpty(), code?.toString().orEmpty())
            // The day maximum and the night minimum fill both the overall extremes and the day and
            // night fields.
            cast.setCelsiusExtremes(entry.dayMaxScreenTemperature, entry.nightMinScreenTemperature, entry.dayMaxFeelsLikeTemp, entry.nightMinFeelsLikeTemp)
            // Probabilities take the higher of day and night.
            listOfNotNull(entry.dayProbabilityOfPrecipitation, entry.nightProbabilityOfPrecipitation).maxOrNull()?.let {
                // With 30 for the day and 60 for the night, the day gets 60.
                cast.precipProbability = PercentagePoint(it, Endpoint.PRECIP_PROBABILITY)
            }
            listOfNotNull(entry.dayProbabilityOfSferics, entry.nightProbabilityOfSferics).maxOrNull()?.let {
                // The same higher-of-two rule gives the thunder probability.
                cast.thunderProbability = PercentagePoint(it, Endpoint.THUNDER_PROBABILITY)
            }
            // Humidity is the mean of midday and midnight; the other values are midday's.
            listOfNotNull(entry.middayRelativeHumidity, entry.midnightRelativeHumidity).takeIf { it.isNotEmpty() }?.average()?.let {
                // This is the mean of the values present: 80 and 60 give 70, and a lone 80 gives
                // 80. An empty list is filtered out before average, so it never yields NaN.
                cast.humidity = PercentagePoint(it, Endpoint.HUMIDITY)
            }
            (entry.middayMslp ?: entry.midnightMslp)?.let { cast.pressure = PressurePoint(millibars(it), Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
            (entry.middayVisibility ?: entry.midnightVisibility)?.let { cast.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
            entry.maxUvIndex?.let { cast.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
            // Speed, gust and direction each fall back from midday to midnight on their own, so
            // one day can mix the two.
            msWind(entry.midday10MWindSpeed ?: entry.midnight10MWindSpeed, entry.midday10MWindGust ?: entry.midnight10MWindGust,
                entry.midday10MWindDirection ?: entry.midnight10MWindDirection).let { (speed, gust, bearing) ->
                cast.windSpeed = speed; cast.windGust = gust; cast.windBearing = bearing
            }
            // The series has no sun times: they are worked out for the point. A day without
            // sunrise (polar night) gets a zero-length day at noon, a day without sunset
            // (midnight sun, the whole UTC day) the place's own day, 00:00–23:59.
            if (latitude != null && longitude != null) {
                // Without coordinates from either series, the day gets no sunrise or sunset at
                // all. A null sun result means the sun does not rise that day.
                val sun = metOfficeSunTimes(date, latitude, longitude)
                // 86340 s is 23 h 59 min. A span that long or longer counts as midnight sun; rise
                // at 04:00 and set at 21:30 UTC is 63000 s and keeps the real times.
                if (sun != null && sun.second.epochSeconds - sun.first.epochSeconds < 86340) {
                    // Converting to the forecast zone can move a time onto another date, so each
                    // TimePoint takes its own date from rise.date or set.date, not from the day's
                    // date.
                    val rise = sun.first.toLocalDateTime(tz)
                    val set = sun.second.toLocalDateTime(tz)
                    cast.sunrise = TimePoint(rise.date.toString(), hourMinute(rise), pointTZ, Duration.MINUTE)
                    cast.sunset = TimePoint(set.date.toString(), hourMinute(set), pointTZ, Duration.MINUTE)
                } else {
                    // A non-null sun in this branch means the long-day case; null means the
                    // zero-length noon day.
                    cast.sunrise = TimePoint(date.toString(), if (sun != null) "00:00" else "12:00", pointTZ, Duration.MINUTE)
                    cast.sunset = TimePoint(date.toString(), if (sun != null) "23:59" else "12:00", pointTZ, Duration.MINUTE)
                }
            }
            cast.setPoints()
            // Days are appended in series order after the past ones are filtered out.
            forecast.daily.days.add(cast)
        }
        // Returned even when both loops kept nothing, because decodeCache checks only that the
        // input lists are non-empty.
        return forecast
    }

    /**
     * Decodes a Met Office significant weather [code] (-1 to 30); the icon is not read. Night
     * codes (0, 2, 9, 13, 16, 19, 22, 25, 28) give a dark timeframe, their day twins a light one.
     * Code 4 (unused) and codes out of range give null.
     */
    override fun parse(icon: String, code: Int?): DecodedWeather? {
        // Conditions are a list so that codes 28 and 29 can carry both thunder and showers.
        val conditions = mutableListOf<Condition>()
        when (code) {
            -1 -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.DRIZZLE))
            // Day and night twins share one condition and differ only in the timeframe set below;
            // for example, 9 and 10 are both light rain showers.
            0, 1 -> conditions.add(Clear(Clarity.FULLY))
            2, 3 -> conditions.add(Cloudy(Cloudiness.PARTLY))
            5 -> conditions.add(Unclear(UcKind.MIST))
            6 -> conditions.add(Unclear(UcKind.FOG))
            7 -> conditions.add(Cloudy(Cloudiness.MOSTLY))
            8 -> conditions.add(Cloudy(Cloudiness.FULLY))
            9, 10 -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT, isShowery = true))
            11 -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.DRIZZLE))
            12 -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT))
            13, 14 -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.HEAVY, isShowery = true))
            15 -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.HEAVY))
            16, 17 -> conditions.add(Precipitation(PKind.Rain(RKind.SLEET), PIntensity.MODERATE, isShowery = true))
            18 -> conditions.add(Precipitation(PKind.Rain(RKind.SLEET), PIntensity.MODERATE))
            19, 20 -> conditions.add(Precipitation(PKind.Rain(RKind.HAIL), PIntensity.MODERATE, isShowery = true))
            21 -> conditions.add(Precipitation(PKind.Rain(RKind.HAIL), PIntensity.MODERATE))
            22, 23 -> conditions.add(Precipitation(PKind.Snow, PIntensity.LIGHT, isShowery = true))
            24 -> conditions.add(Precipitation(PKind.Snow, PIntensity.LIGHT))
            25, 26 -> conditions.add(Precipitation(PKind.Snow, PIntensity.HEAVY, isShowery = true))
            27 -> conditions.add(Precipitation(PKind.Snow, PIntensity.HEAVY))
            // Thunder showers add two conditions, with the storm first.
            28, 29 -> {
                conditions.add(Storm(SKind.THUNDER))
                conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.MODERATE, isShowery = true))
            }
            // Code 30 is thunder without any precipitation condition.
            30 -> conditions.add(Storm(SKind.THUNDER))
            else -> return null
        }
        // The timeframe depends on the code alone: 9 gives DARK and 10 gives LIGHT, while -1, 5,
        // 7, 8, 11 and the other single codes give UNDEFINED.
        val timeframe = when (code) {
            0, 2, 9, 13, 16, 19, 22, 25, 28 -> Timeframe.DARK
            1, 3, 10, 14, 17, 20, 23, 26, 29 -> Timeframe.LIGHT
            else -> Timeframe.UNDEFINED
        }
        // The middle argument is always empty for Met Office codes.
        return DecodedWeather(conditions, emptyList(), timeframe)
    }
}
