/*
 * Decodes a cached Apple Weather batch response and converts it into the app's Forecast model.
 * decode takes the first cache entry, deserializes it, records whether this is an alignment decode
 * and then calls parse, which reads that flag. parse picks a timezone and sets forecast.time
 * before anything else, because every skip test compares against it. It then fills current,
 * hourly, minutely, daily and alert data in that order, with fixed units (Celsius, mb, km/h, mm
 * and km) and fractions scaled to percent. parse(icon, code) turns a condition code name into
 * conditions and air movements for the current, hourly and daily weather points.
 */
package networking.sources.appleWeather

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
import Props.Levels.WIntensity
import Props.Points.TimeZonePoint
import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Condition.UcKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Conditions.Unclear
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.BearingPoint
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.MoonPhasePoint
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
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume
import zenletia.zenletia.Settings.settings
import dependencies.LocationController
import dependencies.localizationProvider
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import libs.Enums.Duration
import networking.NetworkHandler
import networking.WeatherClient
import networking.sources.Cache
import networking.sources.DecodedWeather
import networking.sources.Source
import networking.sources.setSunTimes
import varStrings.BLANK

/**
 * Response model decoded straight from the cached JSON; the inherited fields (currentWeather,
 * forecastHourly, forecastNextHour, forecastDaily, weatherAlerts) are read by parse.
 */
@Serializable
class AppleWeather : AppleWeatherResponse() {
    /**
     * Set only by decode, before parse runs; parse uses it to choose which timezone all time
     * points are built in.
     */
    private var isSecondaryAlignmentSource: Boolean = false

    companion object {
        /**
         * Returns null when the cache is null, its list is empty, or the first entry's type is
         * anything other than BATCH; later entries are never read. A malformed JSON string makes
         * decodeFromString throw rather than return null.
         */
        fun decode(cache: Cache?, isAlignment: Boolean = false): Forecast? {
            // Unknown keys are ignored so extra fields in the response do not make decoding fail.
            val json = Json {
                ignoreUnknownKeys = true
            }
            val weather = cache?.list?.firstOrNull()?.let { response ->
                when (response.type) {
                    WeatherClient.RequestType.BATCH -> json.decodeFromString<AppleWeather>(
                        response.json
                    )
                    else -> null
                }
            }?.apply {
                // Must be set before parse() on the next line, because parse reads the flag to
                // pick the timezone.
                isSecondaryAlignmentSource = isAlignment
            }
            return weather?.parse()
        }
    }

    /**
     * Builds a new Forecast rather than changing the shared one, so a decode that returns early or
     * fails leaves the shared forecast untouched.
     */
    override fun parse(): Forecast {
        val forecast = Forecast(source = Source.APPLE_WEATHER)
        // Timezone fallback chain: the selected location's timezone, then the saved location's
        // timezone if it is non-blank, then the system default.
        val timezone = (LocationController.sharedOrNull()?.selecting?.timezone
            ?: settings.location.value.timezone?.ifBlank { null } ?: TimeZone.currentSystemDefault().id
        )
        val applePointTZ = TimeZonePoint(timezone)

        // The shared forecast's timezone is reused only when all three hold: this is an alignment
        // decode, the forecast on screen came from the user's chosen source, and that source is
        // not Apple Weather. Otherwise Apple data keeps the location timezone, so both datasets
        // line up on one clock when they are aligned.
        val pointTZ = if (isSecondaryAlignmentSource && NetworkHandler.shared().forecastFlow.value.source == settings.source.value && Source.APPLE_WEATHER != settings.source.value) {
            Forecast.shared.time.tz
        } else {
            applePointTZ
        }

        // Set before the aliases below, because time.dateToday, time.timeNow and
        // time.timeStartOfHour are read from this cast throughout the rest of parse.
        forecast.time = TimeCast(pointTZ)

        val time = forecast.time
        // These are the forecast's own lists; each add below mutates the forecast directly.
        val minute = forecast.minutely.minutes
        val hour = forecast.hourly.hours
        val day = forecast.daily.days
        val current = forecast.currently
        val alerts = forecast.alerts.list

        // == current == //
        currentWeather?.let { appleCurrent ->
            val cTime = TimePoint(appleCurrent.asOf, tz = pointTZ, res = Duration.MINUTE)
            // An observation from before today is dropped whole. Only the time is set (to now) and
            // every other current field stays unset.
            if (cTime.datetime.date < time.dateToday) {
                // Only the time is set here; with no other current fields, the stale observation
                // shows no values.
                current.time = TimePoint(time.timeNow)
            } else {
                // The observation keeps minute resolution in pointTZ.
                current.time = cTime // set actual time of forecast for today
                appleCurrent.conditionCode?.let {
                    val weather = parse(it.name)
                    current.weather = WeatherPoint(it.name, decoded = weather)
                }
                // Apple gives fractions, so 0.42 becomes 42 percent; humidity follows the same
                // rule.
                appleCurrent.cloudCover?.let { current.cloudCover = PercentagePoint(it.times(100), Endpoint.CLOUD_COVER) }
                appleCurrent.humidity?.let { current.humidity = PercentagePoint(it.times(100), Endpoint.HUMIDITY) }

                // The value is kept only when validApplePrecipitationValue returns non-null, and
                // it is stored as a liquid-equivalent rate in mm per hour.
                appleCurrent.precipitationIntensity
                    .validApplePrecipitationValue()
                    ?.let { precip ->
                        current.precipIntensity = VolumePoint(
                            Endpoint.PRECIP_INTENSITY,
                            precip,
                            Unit.VolumeUnit(Volume.mm),
                            VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.RATE, Duration.HOUR)
                        )
                    }
                appleCurrent.pressure?.let { current.pressure = PressurePoint(it, Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
                appleCurrent.temperature?.let { current.temperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
                appleCurrent.temperatureApparent?.let { current.apparentTemperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE) }
                appleCurrent.temperatureDewPoint?.let { current.dewPoint = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
                appleCurrent.uvIndex?.let { current.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
                // Divided by 1000 to give kilometres, so 24000 becomes 24.
                appleCurrent.visibility?.let { current.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
                appleCurrent.windSpeed?.let { current.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, Unit.SpeedUnit(Speed.kmh)) }
                appleCurrent.windGust?.let { current.windGust = SpeedPoint(Endpoint.WIND_GUST, it, Unit.SpeedUnit(Speed.kmh)) }
                // The bearing is also attached to the wind speed point when one was set above, so
                // speed must be assigned before direction.
                appleCurrent.windDirection?.let {
                    current.windBearing = BearingPoint(it)
                    (current.windSpeed as? SpeedPoint)?.addBearing(current.windBearing as BearingPoint)
                }

                // The probability comes from the first minute of the next-hour forecast; a
                // fraction of 0.3 is stored as 30 percent.
                forecastNextHour?.minutes?.firstOrNull()?.let { minutely ->
                    minutely.precipitationChance.validAppleProbabilityFraction()?.let { probability ->
                        current.precipProbability = PercentagePoint(
                            probability * 100.0,
                            Endpoint.PRECIP_PROBABILITY
                        )
                    }
                }

                // Reassigns the same object fetched into current, so the forecast always holds the
                // filled instance.
                forecast.currently = current
            }
        }
        // Catches the case where currentWeather is null, so the current block still gets a time of
        // now.
        if (!current.isTimeKnown) {
            current.time = TimePoint(time.timeNow)
        }

        // == hourly == //
        forecastHourly?.apply {
            hours.forEach { hourly ->
                val cast = HourCast().apply {
                    this.time = TimePoint(hourly.forecastStart, tz = pointTZ, res = Duration.HOUR)
                }
                // The comparison is strict, so at 14:20 the hour starting at 14:00 is kept (it
                // equals the start of the hour) and the 13:00 hour is dropped. When DEBUG_CACHE is
                // on, past hours are kept.
                if ((cast.time.datetime < time.timeStartOfHour) && !WeatherClient.DEBUG_CACHE) {
                    // skip hours that already started
                } else {
                    hourly.conditionCode?.let {
                        val weather = parse(it.name)
                        cast.weather = WeatherPoint(it.name, decoded = weather)
                    }
                    hourly.cloudCover?.let { cast.cloudCover = PercentagePoint(it.times(100), Endpoint.CLOUD_COVER) }
                    hourly.humidity?.let { cast.humidity = PercentagePoint(it.times(100), Endpoint.HUMIDITY) }
                    hourly.precipitationChance.validAppleProbabilityFraction()?.let {
                        cast.precipProbability = PercentagePoint(
                            it * 100,
                            Endpoint.PRECIP_PROBABILITY
                        )
                    }
                    // The helper picks the raw value and its basis from the precipitation type and
                    // the two intensities; a null result leaves precipIntensity unset. The chosen
                    // basis becomes the VolumeType quantity, so a snow rate is not labelled as
                    // liquid equivalent.
                    resolveAppleHourlyPrecipitationRate(
                        hourly.precipitationType,
                        hourly.precipitationIntensity,
                        hourly.snowfallIntensity
                    )?.let { precip ->
                        cast.precipIntensity = VolumePoint(
                            Endpoint.PRECIP_INTENSITY,
                            precip.raw,
                            Unit.VolumeUnit(Volume.mm),
                            VolumeType(precip.basis, PMetric.RATE, Duration.HOUR)
                        )
                    }
                    // Accumulation over the hour, kept apart from the rate above.
                    hourly.precipitationAmount.validApplePrecipitationValue()?.let { precip ->
                        cast.liquidEquivalentPrecipAccumulation = VolumePoint(
                            Endpoint.PRECIP_ACCUMULATION,
                            precip,
                            Unit.VolumeUnit(Volume.mm),
                            VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.HOUR)
                        )

                    }
                    hourly.pressure?.let { cast.pressure = PressurePoint(it, Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE) }
                    hourly.temperature?.let { cast.temperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
                    hourly.temperatureApparent?.let { cast.apparentTemperature = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE) }
                    hourly.temperatureDewPoint?.let { cast.dewPoint = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.DEW_POINT) }
                    hourly.uvIndex?.let { cast.uvIndex = UvIndexPoint(it, Endpoint.UV_INDEX) }
                    hourly.visibility?.let { cast.visibility = DistancePoint(it / 1000, Unit.DistanceUnit(Distance.km), Endpoint.VISIBILITY) }
                    hourly.windSpeed?.let { cast.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, Unit.SpeedUnit(Speed.kmh)) }
                    hourly.windGust?.let { cast.windGust = SpeedPoint(Endpoint.WIND_GUST, it, Unit.SpeedUnit(Speed.kmh)) }
                    hourly.windDirection?.let {
                        cast.windBearing = BearingPoint(it)
                        (cast.windSpeed as? SpeedPoint)?.addBearing(cast.windBearing as BearingPoint)
                    }
                    // Called after every field is assigned and before the cast is added, so the
                    // derived points see the complete hour.
                    cast.setPoints()
                    hour.add(cast)
                }
            }
        }

        // == minutely == //
        forecastNextHour?.apply {
            minutes.forEach { minutely ->
                val cast = MinuteCast().apply {
                    this.time = TimePoint(minutely.startTime, tz = pointTZ, res = Duration.MINUTE)
                }
                // This is stricter than the hourly test: a minute whose start is even slightly
                // before now is dropped, so the minute now in progress is not kept.
                if ((cast.time.datetime < time.timeNow) && !WeatherClient.DEBUG_CACHE) {
                    // skip minutes that already passed
                } else {
                    minutely.precipitationChance.validAppleProbabilityFraction()?.let {
                        cast.precipProbability = PercentagePoint(
                            it * 100,
                            Endpoint.PRECIP_PROBABILITY
                        )
                    }
                    minutely.precipitationIntensity.validApplePrecipitationValue()?.let { precip ->
                        cast.precipIntensity = VolumePoint(
                            Endpoint.PRECIP_INTENSITY,
                            precip,
                            Unit.VolumeUnit(Volume.mm),
                            VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.RATE, Duration.HOUR)
                        )
                    }
                    cast.setPoints()
                    minute.add(cast)
                }
            }
        }

        // == daily == //
        forecastDaily?.apply {
            days.forEach { daily ->
                val cast = DayCast().apply {
                    this.time = TimePoint(daily.forecastStart, tz = pointTZ, res = Duration.DAY)
                }
                // Only the date is compared, so today's entry is kept even after its start time
                // has passed.
                if ((cast.time.datetime.date < time.dateToday) && !WeatherClient.DEBUG_CACHE) {
                    // skip days before today
                } else {
                    daily.conditionCode?.let {
                        val weather = parse(it.name)
                        cast.weather = WeatherPoint(it.name, decoded = weather)
                    }
                    daily.moonPhase?.let { cast.moonPhase = MoonPhasePoint(zenletia.zenletia.Props.Unit.MoonPhase.fromApple(it)) }
                    // Either time may be null; the day's date and pointTZ are passed along with
                    // them for setSunTimes to work with.
                    cast.setSunTimes(daily.sunrise?.let { TimePoint(it, tz = pointTZ, res = Duration.MINUTE) },
                        daily.sunset?.let { TimePoint(it, tz = pointTZ, res = Duration.MINUTE) }, cast.time.datetime.date, pointTZ)

                    // Null dayparts are dropped, so when both are missing the day gets no cloud
                    // cover, humidity or bearing from them.
                    val dayparts = listOfNotNull(daily.restOfDayForecast, daily.daytimeForecast)

                    // The larger of the two dayparts wins; for example, 0.3 and 0.6 give 60
                    // percent. Humidity below uses the same rule.
                    dayparts.mapNotNull { it.cloudCover }.maxOrNull()?.let {
                        cast.cloudCover = PercentagePoint(
                            it * 100,
                            Endpoint.CLOUD_COVER
                        )
                    }
                    dayparts.mapNotNull { it.humidity }.maxOrNull()?.let {
                        cast.humidity = PercentagePoint(
                            it * 100,
                            Endpoint.HUMIDITY
                        )
                    }
                    daily.maxUvIndex?.let {
                        cast.uvIndex = UvIndexPoint(
                            it,
                            Endpoint.UV_INDEX
                        )
                    }
                    daily.precipitationType?.let {
                        // CLEAR sets the kind to null, and both MIXED and PRECIPITATION collapse
                        // to the generic PRECIPITATION kind.
                        cast.precipKind = when (it) {
                            PrecipitationType.CLEAR -> null
                            PrecipitationType.PRECIPITATION -> SimplePKind.PRECIPITATION
                            PrecipitationType.RAIN -> SimplePKind.RAIN
                            PrecipitationType.SNOW -> SimplePKind.SNOW
                            PrecipitationType.SLEET -> SimplePKind.SLEET
                            PrecipitationType.HAIL -> SimplePKind.HAIL
                            PrecipitationType.MIXED -> SimplePKind.PRECIPITATION
                        }
                    }
                    daily.precipitationChance.validAppleProbabilityFraction()?.let {
                        cast.precipProbability = PercentagePoint(it * 100, Endpoint.PRECIP_PROBABILITY)
                    }
                    daily.precipitationAmount.validApplePrecipitationValue()?.let { precip ->
                        cast.liquidEquivalentPrecipAccumulation = VolumePoint(
                            Endpoint.PRECIP_ACCUMULATION,
                            precip,
                            Unit.VolumeUnit(Volume.mm),
                            VolumeType(PQuantity.LIQUID_EQUIVALENT, PMetric.ACCUMULATION, Duration.DAY)
                        )
                    }
                    // Snowfall is stored as a snow-depth accumulation under the same endpoint as
                    // the liquid total, so the VolumeType is what tells the two apart.
                    daily.snowfallAmount.validApplePrecipitationValue()?.let { precip ->
                        cast.snowAccumulation = VolumePoint(
                            Endpoint.PRECIP_ACCUMULATION,
                            precip,
                            Unit.VolumeUnit(Volume.mm),
                            VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, Duration.DAY)
                        )
                    }
                    // Both the max and min use Endpoint.TEMPERATURE.
                    daily.temperatureMax?.let { cast.temperatureMax = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
                    daily.temperatureMin?.let { cast.temperatureMin = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
                    daily.windSpeedAvg?.let { cast.windSpeed = SpeedPoint(Endpoint.WIND_SPEED, it, Unit.SpeedUnit(Speed.kmh)) }
                    daily.windGustSpeedMax?.let { cast.windGust = SpeedPoint(Endpoint.WIND_GUST, it, Unit.SpeedUnit(Speed.kmh)) }
                    // Among the dayparts that have a direction, the windiest one is chosen, ranked
                    // by gust max, then speed max, then average, then -1. The ranking mixes these
                    // fields: a gust of 30 loses to another part's speed max of 40. On a tie,
                    // maxByOrNull keeps the first, which is restOfDayForecast.
                    dayparts
                        .filter { it.windDirection != null }
                        .maxByOrNull { it.windGustSpeedMax ?: it.windSpeedMax ?: it.windSpeedAvg ?: -1.0 }
                        ?.windDirection
                        ?.let {
                            cast.windBearing = BearingPoint(it)
                            (cast.windSpeed as? SpeedPoint)?.addBearing(cast.windBearing as BearingPoint)
                        }
                    cast.setPoints()
                    day.add(cast)
                }
            }
        }

        // == alerts == //
        weatherAlerts?.apply {
            // Inside the AlertCast apply below, alerts and time are the locals from the start of
            // parse, because local variables take precedence over members of the apply receivers.
            this.alerts.forEach { weatherAlert ->
                AlertCast().apply {
                    title = weatherAlert.description?.let {
                        // In English the description is shown as-is. Otherwise it becomes a string
                        // key, so "Flood Warning" is looked up as "flood_warning", and a blank
                        // lookup falls back to the "severe_weather" string. A null description
                        // gives a blank title.
                        if (settings.language.value.code == "en") {
                            it
                        } else {
                            localizationProvider.getString(it.replace(' ', '_').lowercase()).ifBlank {
                                localizationProvider.getString("severe_weather")
                            }
                        }
                    } ?: String.BLANK
                    // The description field holds the alert's details URL, not text.
                    description = weatherAlert.detailsUrl
                    weatherAlert.expireTime?.let { expires = TimePoint(it, tz = pointTZ) }
                    // An alert without an expireTime never reaches the list, and neither does one
                    // that expired before now.
                    expires?.let {
                        if (it.datetime >= time.timeNow) {
                            if (title != null && expires != null) {
                                // Drops duplicates: an alert with the same title and expiry as one
                                // already added is skipped.
                                if (!alerts.any { fcAlert ->
                                        fcAlert.title == title && fcAlert.expires?.datetime == expires?.datetime
                                    }
                                ) {
                                    alerts.add(this)
                                }
                            }
                        }
                    }
                }
            }
        }
        return forecast
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a ConditionCode entry; parse
     * above always passes an enum's own name, so it matches. Each listed code adds one condition.
     * BLIZZARD, BLOWING_SNOW, STRONG_STORMS, TROPICAL_STORM, WINDY and BREEZY also add an air
     * movement.
     */
    override fun parse(icon: String, code: Int?): DecodedWeather {
        val conditions = mutableListOf<Condition>()
        val movements = mutableListOf<Air.Movement>()

        val conditionCode = ConditionCode.valueOf(icon)
        when (conditionCode) {
            // HOT maps to the same fully clear condition as CLEAR.
            ConditionCode.CLEAR,
            ConditionCode.HOT              -> conditions.add(Clear(Clarity.FULLY))
            ConditionCode.MOSTLY_CLEAR     -> conditions.add(Clear(Clarity.MOSTLY))
            ConditionCode.CLOUDY           -> conditions.add(Cloudy(Cloudiness.FULLY))
            ConditionCode.MOSTLY_CLOUDY,
            ConditionCode.FRIGID           -> conditions.add(Cloudy(Cloudiness.MOSTLY))
            ConditionCode.PARTLY_CLOUDY    -> conditions.add(Cloudy(Cloudiness.PARTLY))
            ConditionCode.HEAVY_RAIN       -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.HEAVY))
            ConditionCode.RAIN,
            ConditionCode.FREEZING_RAIN    -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.MODERATE))
            ConditionCode.DRIZZLE,
            ConditionCode.FREEZING_DRIZZLE -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.DRIZZLE))
            ConditionCode.SUN_SHOWERS      -> conditions.add(Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.SHOWERS))
            // A blizzard is the heaviest snow intensity paired with strong wind.
            ConditionCode.BLIZZARD         -> {
                conditions.add(Precipitation(PKind.Snow, PIntensity.DOWNPOUR))
                movements.add(Air.Movement(WIntensity.STRONG_WIND))
            }
            ConditionCode.HEAVY_SNOW          -> conditions.add(Precipitation(PKind.Snow, PIntensity.HEAVY))
            ConditionCode.SNOW                -> conditions.add(Precipitation(PKind.Snow, PIntensity.MODERATE))
            ConditionCode.BLOWING_SNOW        -> {
                conditions.add(Precipitation(PKind.Snow, PIntensity.MODERATE))
                movements.add(Air.Movement(WIntensity.WIND))
            }
            ConditionCode.FLURRIES,
            ConditionCode.SUN_FLURRIES        -> conditions.add(Precipitation(PKind.Snow, PIntensity.LIGHT))
            ConditionCode.SLEET,
            ConditionCode.WINTRY_MIX          -> conditions.add(Precipitation(PKind.Rain(RKind.SLEET), PIntensity.MODERATE))
            ConditionCode.HAIL                -> conditions.add(Precipitation(PKind.Rain(RKind.HAIL), PIntensity.MODERATE))
            ConditionCode.HAZE                -> conditions.add(Unclear(UcKind.HAZE))
            ConditionCode.FOGGY,
            ConditionCode.SMOKY               -> conditions.add(Unclear(UcKind.FOG))
            ConditionCode.HURRICANE           -> conditions.add(Storm(SKind.HURRICANE))
            ConditionCode.THUNDERSTORMS,
            ConditionCode.SCATTERED_THUNDERSTORMS,
            ConditionCode.ISOLATED_THUNDERSTORMS -> conditions.add(Cloudy(Cloudiness.MAINLY))
            ConditionCode.STRONG_STORMS,
            ConditionCode.TROPICAL_STORM      -> {
                // Strong and tropical storms both become a gale with storm-strength wind.
                conditions.add(Storm(SKind.GALE))
                movements.add(Air.Movement(WIntensity.STORM))
            }
            ConditionCode.BLOWING_DUST -> conditions.add(Storm(SKind.DUST))
            // WINDY and BREEZY pair cloud cover with a wind movement, because the code carries no
            // sky state of its own.
            ConditionCode.WINDY        -> {
                conditions.add(Cloudy(Cloudiness.MAINLY))
                movements.add(Air.Movement(WIntensity.WIND))
            }
            ConditionCode.BREEZY       -> {
                conditions.add(Cloudy(Cloudiness.MOSTLY))
                movements.add(Air.Movement(WIntensity.BREEZE))
            }
        }
        // Lists are empty when no condition or movement was added.
        return DecodedWeather(
            conditions,
            movements
        )
    }

}
