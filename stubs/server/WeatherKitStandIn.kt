// Stand-in (stubs/server, compiled with the tests only): answers the Apple WeatherKit route
// GET /api/v1/weather/{language}/{lat}/{lon}?dataSets=… with values computed from the request.
package stubs.server

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * WeatherKit's datasets: current weather, next-hour minutes, hours (from the hour before now),
 * days (from yesterday) and alerts. Only the datasets asked for are written. Fractions are 0-1,
 * speeds km/h, visibility m.
 */
class WeatherKitStandIn : StandInRoutes {
    override fun answer(request: StandInRequest): StandInAnswer {
        // Only the "Bearer " prefix is checked, so any token text passes; real WeatherKit verifies
        // the signed JWT and refuses a request whose token fails.
        if (request.headers["authorization"]?.startsWith("Bearer ") != true) return StandInAnswer.error(401, "missing token")
        val parts = request.path.trim('/').split('/')
        // api/v1/weather/{language}/{lat}/{lon}
        if (parts.size != 6 || parts[2] != "weather") return StandInAnswer.error(404, "unknown route")
        // parts[3], the language, is never read, so the texts written here, such as the alert
        // description, are always English; real WeatherKit localises its text to the language in
        // the path.
        val latitude = parts[4].toDoubleOrNull() ?: return StandInAnswer.error(400, "bad latitude")
        val longitude = parts[5].toDoubleOrNull() ?: return StandInAnswer.error(400, "bad longitude")
        val weather = SyntheticWeather(latitude, longitude)
        val zone = request.query["timezone"]?.let { runCatching { TimeZone.of(it) }.getOrNull() } ?: TimeZone.of(weather.zoneId())
        val dataSets = request.query["dataSets"].orEmpty().split(',').toSet()
        val now = request.now
        return StandInAnswer.json(buildJsonObject {
            // The observation is stamped at the next whole minute, so it is not older than now.
            if ("currentWeather" in dataSets) putJsonObject("currentWeather") {
                val asOf = now.startOfMinute().plusSeconds(60)
                val sample = weather.at(now)
                put("name", "CurrentWeather")
                put("asOf", asOf.isoUtc())
                put("conditionCode", conditionCode(sample))
                put("daylight", sample.isDaylight)
                fill(sample)
            }
            if ("forecastNextHour" in dataSets) putJsonObject("forecastNextHour") {
                val start = now.startOfMinute()
                put("forecastStart", start.isoUtc())
                put("forecastEnd", start.plusSeconds(3600).isoUtc())
                putJsonArray("minutes") {
                    for (minute in 0 until 60) {
                        val at = start.plusSeconds(minute * 60L)
                        val sample = weather.at(at)
                        addJsonObject {
                            put("startTime", at.isoUtc())
                            put("precipitationChance", sample.precipitationProbability / 100.0)
                            put("precipitationIntensity", sample.precipitationRate)
                        }
                    }
                }
            }
            if ("forecastHourly" in dataSets) putJsonObject("forecastHourly") {
                putJsonArray("hours") {
                    val start = now.startOfHour().plusSeconds(-3600)
                    for (hour in 0 until 49) {
                        val at = start.plusSeconds(hour * 3600L)
                        val sample = weather.at(at)
                        addJsonObject {
                            put("forecastStart", at.isoUtc())
                            put("conditionCode", conditionCode(sample))
                            put("daylight", sample.isDaylight)
                            put("precipitationChance", sample.precipitationProbability / 100.0)
                            put("precipitationType", precipitationType(sample))
                            put("precipitationAmount", sample.precipitationRate)
                            put("snowfallIntensity", if (sample.snow) sample.precipitationRate * 10 else 0.0)
                            put("snowfallAmount", if (sample.snow) sample.precipitationRate * 10 else 0.0)
                            fill(sample)
                        }
                    }
                }
            }
            if ("forecastDaily" in dataSets) putJsonObject("forecastDaily") {
                putJsonArray("days") {
                    val today = now.toLocalDateTime(zone).date
                    for (day in -1 until 10) {
                        val date = today.plus(day, DateTimeUnit.DAY)
                        val start = LocalDateTime(date, LocalTime(0, 0)).toInstant(zone)
                        val samples = (0 until 24).map { weather.at(start.plusSeconds(it * 3600L)) }
                        val noon = samples[12]
                        val daytime = samples.subList(7, 19)
                        val sun = weather.riseAndSet(date)
                        addJsonObject {
                            put("forecastStart", start.isoUtc())
                            put("forecastEnd", start.plusSeconds(86400).isoUtc())
                            put("conditionCode", conditionCode(noon))
                            put("maxUvIndex", samples.maxOf { it.uvIndex })
                            put("moonPhase", moonPhase(weather.moonPhaseDegrees(start.plusSeconds(43200))))
                            put("precipitationAmount", samples.sumOf { it.precipitationRate })
                            put("precipitationChance", samples.maxOf { it.precipitationProbability } / 100.0)
                            put("precipitationType", precipitationType(samples.maxBy { it.precipitationRate }))
                            put("snowfallAmount", samples.filter { it.snow }.sumOf { it.precipitationRate * 10 })
                            sun?.let { (rise, set) ->
                                put("sunrise", rise.isoUtc())
                                put("sunset", set.isoUtc())
                            }
                            put("temperatureMax", samples.maxOf { it.temperature })
                            put("temperatureMin", samples.minOf { it.temperature })
                            put("windGustSpeedMax", samples.maxOf { it.windGust } * 3.6)
                            put("windSpeedAvg", samples.sumOf { it.windSpeed } / 24 * 3.6)
                            put("windSpeedMax", samples.maxOf { it.windSpeed } * 3.6)
                            putJsonObject("daytimeForecast") { daypart(daytime) }
                            putJsonObject("restOfDayForecast") { daypart(samples.subList(12, 24)) }
                        }
                    }
                }
            }
            if ("weatherAlerts" in dataSets) putJsonObject("weatherAlerts") {
                putJsonArray("alerts") {
                    // One wind alert for the windiest of the next 24 hours, ending 3 hours after it.
                    val hours = (0 until 24).map { now.startOfHour().plusSeconds(it * 3600L) }
                    val peak = hours.maxBy { weather.at(it).windGust }
                    addJsonObject {
                        put("id", "wind-${peak.epochSeconds}")
                        put("description", if (weather.at(peak).windGust > 15) "Wind Warning" else "Wind Advisory")
                        put("detailsUrl", "https://weatherkit.apple.com/alertDetails/wind-${peak.epochSeconds}")
                        put("effectiveTime", now.startOfHour().isoUtc())
                        put("expireTime", peak.plusSeconds(3 * 3600L).isoUtc())
                        // Every alert is "moderate" here, whatever the gust; real WeatherKit
                        // passes on the issuing agency's severity, which can also be minor, severe
                        // or extreme.
                        put("severity", "moderate")
                    }
                }
            }
        })
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.fill(sample: SyntheticWeather.Sample) {
        put("cloudCover", sample.cloudCover / 100.0)
        put("humidity", sample.humidity / 100.0)
        put("precipitationIntensity", sample.precipitationRate)
        put("pressure", sample.pressure)
        put("pressureTrend", "steady")
        put("temperature", sample.temperature)
        put("temperatureApparent", sample.apparentTemperature)
        put("temperatureDewPoint", sample.dewPoint)
        put("uvIndex", sample.uvIndex)
        put("visibility", sample.visibility)
        put("windDirection", sample.windDirection)
        put("windGust", sample.windGust * 3.6)
        put("windSpeed", sample.windSpeed * 3.6)
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.daypart(samples: List<SyntheticWeather.Sample>) {
        put("cloudCover", samples.sumOf { it.cloudCover } / samples.size / 100.0)
        put("humidity", samples.sumOf { it.humidity } / samples.size / 100.0)
        put("windDirection", samples.maxBy { it.windGust }.windDirection)
        put("windGustSpeedMax", samples.maxOf { it.windGust } * 3.6)
        put("windSpeedMax", samples.maxOf { it.windSpeed } * 3.6)
        put("windSpeedAvg", samples.sumOf { it.windSpeed } / samples.size * 3.6)
    }

    private fun precipitationType(sample: SyntheticWeather.Sample) = when {
        sample.precipitationRate <= 0.0 -> "clear"
        sample.snow -> "snow"
        else -> "rain"
    }

    private fun conditionCode(sample: SyntheticWeather.Sample) = when {
        sample.thunderProbability > 30 -> "Thunderstorms"
        sample.precipitationRate > 4 -> if (sample.snow) "HeavySnow" else "HeavyRain"
        sample.precipitationRate > 0.5 -> if (sample.snow) "Snow" else "Rain"
        sample.precipitationRate > 0 -> if (sample.snow) "Flurries" else "Drizzle"
        sample.windSpeed > 10 -> "Windy"
        sample.cloudCover > 85 -> "Cloudy"
        sample.cloudCover > 60 -> "MostlyCloudy"
        sample.cloudCover > 30 -> "PartlyCloudy"
        sample.cloudCover > 10 -> "MostlyClear"
        else -> "Clear"
    }

    private fun moonPhase(degrees: Double): String {
        val names = listOf("new", "waxingCrescent", "firstQuarter", "waxingGibbous", "full", "waningGibbous", "thirdQuarter", "waningCrescent")
        return names[((degrees + 22.5) / 45.0).toInt() % 8]
    }
}
