package networking.sources.metOffice

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

/**
 * Sunrise and sunset of [date] (UTC day) at a point, from the sun's declination and the equation
 * of time (the usual almanac approximation, within a minute or two). Met Office series carry no
 * sun times, so the decoder works them out. Null on a day the sun doesn't rise (polar night);
 * both ends of the day on a day it doesn't set (midnight sun).
 */
fun metOfficeSunTimes(date: LocalDate, latitude: Double, longitude: Double): Pair<Instant, Instant>? {
    val dayOfYear = date.dayOfYear
    // Fractional year in radians, taken at noon.
    val gamma = 2.0 * PI / 365.0 * (dayOfYear - 1 + 0.5)
    val equationOfTime = 229.18 * (0.000075 + 0.001868 * cos(gamma) - 0.032077 * sin(gamma) -
        0.014615 * cos(2 * gamma) - 0.040849 * sin(2 * gamma))
    val declination = 0.006918 - 0.399912 * cos(gamma) + 0.070257 * sin(gamma) -
        0.006758 * cos(2 * gamma) + 0.000907 * sin(2 * gamma) -
        0.002697 * cos(3 * gamma) + 0.00148 * sin(3 * gamma)
    val latitudeRad = latitude * PI / 180.0
    // 90.833° allows for refraction and the sun's radius.
    val cosHourAngle = cos(90.833 * PI / 180.0) / (cos(latitudeRad) * cos(declination)) -
        kotlin.math.tan(latitudeRad) * kotlin.math.tan(declination)
    val midnight = LocalDateTime(date, LocalTime(0, 0)).toInstant(TimeZone.UTC)
    if (cosHourAngle > 1.0) return null
    if (cosHourAngle < -1.0) {
        return midnight to Instant.fromEpochSeconds(midnight.epochSeconds + 24 * 3600 - 60)
    }
    val hourAngle = acos(cosHourAngle) * 180.0 / PI
    val noonMinutes = 720.0 - 4.0 * longitude - equationOfTime
    val sunriseMinutes = noonMinutes - 4.0 * hourAngle
    val sunsetMinutes = noonMinutes + 4.0 * hourAngle
    return Instant.fromEpochSeconds(midnight.epochSeconds + (sunriseMinutes * 60).roundToLong()) to
        Instant.fromEpochSeconds(midnight.epochSeconds + (sunsetMinutes * 60).roundToLong())
}
