package networking.sources

import Props.Endpoint
import Props.Points.TimeZonePoint

import Cast.Day.DayCast

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.BearingPoint
import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.settings

import dependencies.LocationController

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json

import libs.Enums.Duration

import networking.NetworkHandler
import networking.sources.metOffice.metOfficeSunTimes

/**
 * Gives null for null, NaN, infinite or negative input; zero is kept.
 */
internal fun Double?.validPrecipitationValue(): Double? =
    this
        ?.takeIf(Double::isFinite)
        ?.takeIf { it >= 0.0 }

/**
 * Reads the entries of [source] in [cache] into this response with [read] (a later entry of a
 * type replaces an earlier one), then parses it. Null without a cache, when [isEmpty] holds after
 * reading, or when any decode or parse step throws.
 */
internal fun <R : Response> R.decodeCache(cache: Cache?, source: Source, isEmpty: R.() -> Boolean, read: R.(Json, CachedResponse) -> kotlin.Unit): Forecast? {
    cache ?: return null
    return runCatching {
        val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
        cache.list.forEach { cached -> if (cached.source == source) read(json, cached) }
        if (isEmpty()) null else parse()
    }.getOrNull()
}

/**
 * The zone a forecast of [source] is placed in: the selected location's zone, then the saved
 * setting (a blank value counts as missing), then the device default. As a secondary alignment
 * source, the primary forecast's zone keeps both on one clock.
 */
internal fun decodedTimeZone(source: Source, isSecondaryAlignmentSource: Boolean): TimeZonePoint {
    val timezone = (LocationController.sharedOrNull()?.selecting?.timezone
        ?: settings.location.value.timezone?.ifBlank { null } ?: TimeZone.currentSystemDefault().id
    )
    return if (isSecondaryAlignmentSource && NetworkHandler.shared().forecastFlow.value.source == settings.source.value && source != settings.source.value) {
        Forecast.shared.time.tz
    } else {
        TimeZonePoint(timezone)
    }
}

/**
 * An ISO time with offset read as local time in [timezone]; null when it can't be parsed.
 */
internal fun offsetLocalDateTime(iso: String?, timezone: TimeZone): LocalDateTime? =
    iso?.let { runCatching { Instant.fromEpochSeconds(java.time.OffsetDateTime.parse(it).toEpochSecond()).toLocalDateTime(timezone) }.getOrNull() }

internal fun hourMinute(dateTime: LocalDateTime): String =
    "${dateTime.hour.toString().padStart(2, '0')}:${dateTime.minute.toString().padStart(2, '0')}"

/**
 * Wind speed and gust in m/s and the bearing, each null where its value is; the bearing is
 * attached to the speed.
 */
internal fun msWind(speed: Double?, gust: Double?, bearing: Int?): Triple<SpeedPoint?, SpeedPoint?, BearingPoint?> {
    val speedPoint = speed?.let { SpeedPoint(Endpoint.WIND_SPEED, it, Unit.SpeedUnit(Speed.ms)) }
    val bearingPoint = bearing?.let { BearingPoint(it) }?.also { speedPoint?.addBearing(it) }
    return Triple(speedPoint, gust?.let { SpeedPoint(Endpoint.WIND_GUST, it, Unit.SpeedUnit(Speed.ms)) }, bearingPoint)
}

/**
 * The day's extremes in °C; the maximum also stands for the day's and the minimum for the night's.
 */
internal fun DayCast.setCelsiusExtremes(max: Double?, min: Double?, apparentMax: Double?, apparentMin: Double?) {
    max?.let { temperatureMax = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE); temperatureDayMax = temperatureMax }
    min?.let { temperatureMin = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE); temperatureNightMin = temperatureMin }
    apparentMax?.let { apparentTemperatureMax = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE); apparentTemperatureDayMax = apparentTemperatureMax }
    apparentMin?.let { apparentTemperatureMin = TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.APPARENT_TEMPERATURE); apparentTemperatureNightMin = apparentTemperatureMin }
}

/**
 * Sets the day's [rise] and [set]. A day without either gets MET Norway's times: 00:00–23:59
 * under the midnight sun, a zero-length day at noon in polar night, told apart by the sun times
 * worked out for the location whose zone [decodedTimeZone] takes.
 */
internal fun DayCast.setSunTimes(rise: TimePoint?, set: TimePoint?, date: LocalDate, tz: TimeZonePoint) {
    if (rise != null && set != null) {
        sunrise = rise
        sunset = set
        return
    }
    val point = LocationController.sharedOrNull()?.selecting ?: settings.location.value
    val allDay = metOfficeSunTimes(date, point.latitude, point.longitude) != null
    sunrise = TimePoint("$date", if (allDay) "00:00" else "12:00", tz, Duration.MINUTE)
    sunset = TimePoint("$date", if (allDay) "23:59" else "12:00", tz, Duration.MINUTE)
}
