// Stand-in (stubs/server, compiled with the tests only): the weather model of the local stand-in
// server. Every value is computed from the place and the time asked for; there is no stored data.
package stubs.server

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.toLocalDateTime
import networking.sources.metOffice.metOfficeSunTimes
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A smooth, deterministic weather field over a point: temperature follows latitude, season and the
 * sun's hour; clouds, rain and wind follow slow waves whose phase comes from the coordinates.
 * Units: °C, %, hPa, m/s, mm, cm, m, degrees.
 */
class SyntheticWeather(val latitude: Double, val longitude: Double) {

    /** The weather at one instant (rates and amounts over the hour that starts there). */
    data class Sample(
        val temperature: Double,
        val apparentTemperature: Double,
        val dewPoint: Double,
        val humidity: Double,
        val cloudCover: Double,
        val precipitationRate: Double,
        val precipitationProbability: Double,
        val thunderProbability: Double,
        val snow: Boolean,
        val windSpeed: Double,
        val windGust: Double,
        val windDirection: Int,
        val pressure: Double,
        val visibility: Double,
        val uvIndex: Int,
        val isDaylight: Boolean,
    )

    // A phase per place, so that two places don't share their weather.
    private val phase = ((latitude * 12.9898 + longitude * 78.233).let { sin(it) * 43758.5453 }).let { it - kotlin.math.floor(it) } * 2 * PI

    /** Hours since the epoch, the model's clock. */
    private fun hours(instant: Instant) = instant.epochSeconds / 3600.0

    /** Sine of the sun's elevation at [instant], from the day of year and the solar hour. */
    fun sunElevationSine(instant: Instant): Double {
        val utc = instant.toLocalDateTime(TimeZone.UTC)
        val dayOfYear = utc.dayOfYear
        val declination = -23.44 * PI / 180 * cos(2 * PI / 365 * (dayOfYear + 10))
        val solarHour = utc.hour + utc.minute / 60.0 + longitude / 15.0
        val hourAngle = (solarHour - 12.0) * 15.0 * PI / 180
        val lat = latitude * PI / 180
        return sin(lat) * sin(declination) + cos(lat) * cos(declination) * cos(hourAngle)
    }

    fun at(instant: Instant): Sample {
        val t = hours(instant)
        val utc = instant.toLocalDateTime(TimeZone.UTC)
        val season = -cos(2 * PI * (utc.dayOfYear - 15) / 365.0) * (if (latitude >= 0) 1 else -1) * abs(latitude) / 60.0
        val elevation = sunElevationSine(instant)
        val temperature = 28.0 - 0.45 * abs(latitude) + 9.0 * season + 4.0 * elevation + 2.0 * sin(t / 37.0 + phase)
        val cloud = (50.0 + 55.0 * sin(t / 9.0 + phase)).coerceIn(0.0, 100.0)
        val wet = sin(t / 9.0 + phase) - 0.35
        val rate = if (wet > 0) (wet * 6.0 * (1 + 0.5 * sin(t / 2.0 + phase))).coerceAtLeast(0.0) else 0.0
        val probability = (cloud * 0.9 + if (rate > 0) 10.0 else 0.0).coerceIn(0.0, 100.0)
        val humidity = (55.0 + 0.4 * cloud - 1.2 * (temperature - 15.0).coerceAtLeast(0.0)).coerceIn(15.0, 100.0)
        val windSpeed = 4.0 + 3.0 * sin(t / 13.0 + 2 * phase) + 2.0 * max(0.0, wet)
        val gust = windSpeed * 1.6 + 1.0
        return Sample(
            temperature = temperature,
            apparentTemperature = temperature - 0.7 * windSpeed + 0.05 * (humidity - 50.0),
            dewPoint = dewPoint(temperature, humidity),
            humidity = humidity,
            cloudCover = cloud,
            precipitationRate = rate,
            precipitationProbability = probability,
            thunderProbability = if (rate > 3.0 && temperature > 12.0) min(60.0, rate * 8.0) else 0.0,
            snow = temperature < 0.5,
            windSpeed = windSpeed,
            windGust = gust,
            windDirection = ((phase * 57.3 + t * 4.0) % 360.0).roundToInt() % 360,
            pressure = 1013.0 + 9.0 * sin(t / 31.0 + phase) - 3.0 * max(0.0, wet),
            visibility = (30000.0 - 250.0 * cloud - 3000.0 * rate).coerceIn(800.0, 30000.0),
            uvIndex = (max(0.0, elevation) * 11.0 * (1.0 - cloud / 150.0)).roundToInt(),
            isDaylight = elevation > -0.0145,
        )
    }

    /** Moon phase at [instant] in degrees, 0 new, 180 full (from a known new moon). */
    fun moonPhaseDegrees(instant: Instant): Double {
        val days = (instant.epochSeconds - 947182440L) / 86400.0
        val cycle = (days / 29.530588853) % 1.0
        return ((if (cycle < 0) cycle + 1 else cycle) * 360.0)
    }

    /** Sunrise and sunset of [date]; null in polar night. */
    fun sunTimes(date: LocalDate): Pair<Instant, Instant>? = metOfficeSunTimes(date, latitude, longitude)

    /** Sunrise and sunset of [date]; null when the sun neither rises nor sets (polar night, midnight sun). */
    fun riseAndSet(date: LocalDate): Pair<Instant, Instant>? = sunTimes(date)?.takeIf { it.second.epochSeconds - it.first.epochSeconds < 86340 }

    /** The offset of the place's mean time, whole hours from its longitude. */
    fun offset(): UtcOffset = UtcOffset(hours = (longitude / 15.0).roundToInt().coerceIn(-12, 14))

    /** An IANA zone with the place's [offset] ("Etc/GMT-2" is two hours ahead of UTC). */
    fun zoneId(): String {
        val hours = offset().totalSeconds / 3600
        return when {
            hours == 0 -> "Etc/UTC"
            hours > 0 -> "Etc/GMT-$hours"
            else -> "Etc/GMT+${-hours}"
        }
    }

    private fun dewPoint(temperature: Double, humidity: Double): Double {
        val gamma = ln(humidity / 100.0) + 17.62 * temperature / (243.12 + temperature)
        return 243.12 * gamma / (17.62 - gamma)
    }
}
