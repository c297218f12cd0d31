// Stand-in (stubs/server, compiled with the tests only): answers Foreca's routes (token, current,
// hourly, daily, minutely, alerts, air quality) with values computed from the request.
package stubs.server

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.security.MessageDigest

/**
 * POST /authorize/token issues a token derived from the user and the time; every other route
 * needs it as a Bearer token. The forecast routes take "{lon},{lat}" as their last segment; times
 * carry the place's offset; amounts of a period end at its time.
 */
class ForecaStandIn : StandInRoutes {
    override fun answer(request: StandInRequest): StandInAnswer {
        if (request.path == "/authorize/token") return token(request)
        val authorization = request.headers["authorization"].orEmpty()
        if (!authorization.startsWith("Bearer ") || !isIssued(authorization.removePrefix("Bearer "), request)) {
            return StandInAnswer.error(401, "token missing or expired")
        }
        val (longitude, latitude) = request.pathPair() ?: return StandInAnswer.error(400, "bad location")
        val weather = SyntheticWeather(latitude, longitude)
        val route = request.path.substringBeforeLast('/')
        val periods = request.int("periods")
        return when (route) {
            "/api/v1/current" -> current(weather, request.now)
            "/api/v1/forecast/hourly" -> hourly(weather, request.now, periods ?: 24, airQuality = false)
            "/api/v1/forecast/daily" -> daily(weather, request.now, periods ?: 7)
            "/api/v1/forecast/minutely" -> minutely(weather, request.now)
            "/api/v1/alerts" -> alerts(weather, request.now)
            "/api/v1/air-quality/forecast/hourly" -> hourly(weather, request.now, periods ?: 24, airQuality = true)
            else -> StandInAnswer.error(404, "unknown route")
        }
    }

    private fun digest(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }.take(32)

    /** Tokens are "{hour issued}.{digest of user and hour}", valid for the hours asked for. */
    private fun token(request: StandInRequest): StandInAnswer {
        if (request.method != "POST") return StandInAnswer.error(405, "POST only")
        // Only the user is read and any password is ignored in this stub, whereas Foreca's token
        // route checks the account's credentials before issuing a token.
        val user = runCatching { Json.parseToJsonElement(request.body).jsonObject["user"]?.jsonPrimitive?.content }.getOrNull()
            ?: return StandInAnswer.error(400, "user missing")
        val hours = request.int("expire_hours") ?: 1
        val issued = request.now.epochSeconds / 3600
        return StandInAnswer.json(buildJsonObject {
            put("access_token", "$issued.$hours.${digest("$user:$issued:$hours")}")
            put("expires_in", hours * 3600)
            put("token_type", "bearer")
        })
    }

    private fun isIssued(token: String, request: StandInRequest): Boolean {
        val parts = token.split('.')
        if (parts.size != 3) return false
        val issued = parts[0].toLongOrNull() ?: return false
        val hours = parts[1].toLongOrNull() ?: return false
        return request.now.epochSeconds / 3600 in issued until issued + hours
    }

    private fun symbol(sample: SyntheticWeather.Sample): String {
        val light = if (sample.isDaylight) "d" else "n"
        val cloud = when {
            sample.cloudCover > 85 -> 4
            sample.cloudCover > 60 -> 3
            sample.cloudCover > 30 -> 2
            sample.cloudCover > 10 -> 1
            else -> 0
        }
        val precipitation = when {
            sample.thunderProbability > 30 -> 4
            sample.precipitationRate > 4 -> 3
            sample.precipitationRate > 0.5 -> 2
            sample.precipitationRate > 0 -> 1
            else -> 0
        }
        val kind = if (sample.snow) 2 else 0
        return "$light$cloud$precipitation$kind"
    }

    private fun JsonObjectBuilder.values(sample: SyntheticWeather.Sample) {
        put("symbol", symbol(sample))
        put("temperature", sample.temperature)
        put("feelsLikeTemp", sample.apparentTemperature)
        put("relHumidity", sample.humidity)
        put("dewPoint", sample.dewPoint)
        put("windSpeed", sample.windSpeed)
        put("windDir", sample.windDirection)
        put("windGust", sample.windGust)
        put("precipProb", sample.precipitationProbability)
        put("precipRate", sample.precipitationRate)
        put("cloudiness", sample.cloudCover)
        put("thunderProb", sample.thunderProbability)
        put("uvIndex", sample.uvIndex)
        put("pressure", sample.pressure)
        put("visibility", sample.visibility)
    }

    private fun current(weather: SyntheticWeather, now: Instant) = StandInAnswer.json(buildJsonObject {
        putJsonObject("current") {
            val at = now.startOfMinute()
            put("time", at.isoOffset(weather.offset()))
            values(weather.at(at))
        }
    })

    /** Hours from the current one; an entry's amounts fell in the hour before its time. */
    private fun hourly(weather: SyntheticWeather, now: Instant, periods: Int, airQuality: Boolean) = StandInAnswer.json(buildJsonObject {
        putJsonArray("forecast") {
            (0 until periods).forEach {
                val at = now.startOfHour().plusSeconds(it * 3600L)
                val sample = weather.at(at)
                val previous = weather.at(at.plusSeconds(-3600))
                addJsonObject {
                    put("time", at.isoOffset(weather.offset()))
                    if (airQuality) {
                        val aqi = (20 + 150 / (1 + sample.windSpeed + sample.precipitationRate)).toInt()
                        put("AQI", aqi)
                        put("AQI_PM2P5", aqi)
                        put("AQI_O3", (aqi * 0.8).toInt())
                        put("pollutant", "PM2.5")
                    } else {
                        values(sample)
                        put("precipAccum", previous.precipitationRate)
                        put("snowAccum", if (previous.snow) previous.precipitationRate else 0.0)
                    }
                }
            }
        }
    })

    private fun daily(weather: SyntheticWeather, now: Instant, periods: Int) = StandInAnswer.json(buildJsonObject {
        val zone = weather.offset().asTimeZone()
        val today = now.toLocalDateTime(zone).date
        putJsonArray("forecast") {
            (0 until periods).forEach { day ->
                val date = today.plus(day, DateTimeUnit.DAY)
                val midnight = LocalDateTime(date, LocalTime(0, 0)).toInstant(zone)
                val samples = (0 until 24).map { weather.at(midnight.plusSeconds(it * 3600L)) }
                val noon = samples[12]
                addJsonObject {
                    put("date", date.toString())
                    put("symbol", symbol(noon))
                    put("maxTemp", samples.maxOf { it.temperature })
                    put("minTemp", samples.minOf { it.temperature })
                    put("maxFeelsLikeTemp", samples.maxOf { it.apparentTemperature })
                    put("minFeelsLikeTemp", samples.minOf { it.apparentTemperature })
                    put("maxRelHumidity", samples.maxOf { it.humidity })
                    put("minRelHumidity", samples.minOf { it.humidity })
                    put("maxDewPoint", samples.maxOf { it.dewPoint })
                    put("minDewPoint", samples.minOf { it.dewPoint })
                    put("precipAccum", samples.sumOf { it.precipitationRate })
                    put("snowAccum", samples.filter { it.snow }.sumOf { it.precipitationRate })
                    put("precipProb", samples.maxOf { it.precipitationProbability })
                    put("maxWindSpeed", samples.maxOf { it.windSpeed })
                    put("maxWindGust", samples.maxOf { it.windGust })
                    put("windDir", noon.windDirection)
                    put("uvIndex", samples.maxOf { it.uvIndex })
                    put("pressure", noon.pressure)
                    put("cloudiness", noon.cloudCover)
                    put("minVisibility", samples.minOf { it.visibility })
                    weather.riseAndSet(date)?.let { (rise, set) ->
                        put("sunriseEpoch", rise.epochSeconds)
                        put("sunsetEpoch", set.epochSeconds)
                    }
                    val phase = weather.moonPhaseDegrees(midnight.plusSeconds(43200))
                    put("moonPhase", phase.toInt())
                    val rise = midnight.plusSeconds((6 * 3600 + phase / 360.0 * 86400).toLong() % 86400)
                    val set = midnight.plusSeconds((18 * 3600 + phase / 360.0 * 86400).toLong() % 86400)
                    put("moonrise", rise.isoOffset(weather.offset(), seconds = false).substringAfter('T').take(5))
                    put("moonset", set.isoOffset(weather.offset(), seconds = false).substringAfter('T').take(5))
                }
            }
        }
    })

    private fun minutely(weather: SyntheticWeather, now: Instant) = StandInAnswer.json(buildJsonObject {
        putJsonArray("forecast") {
            (0 until 60).forEach {
                val at = now.startOfMinute().plusSeconds(it * 60L)
                addJsonObject {
                    put("time", at.isoOffset(weather.offset()))
                    put("precipRate", weather.at(at).precipitationRate)
                }
            }
        }
    })

    /** One wind warning for the windiest of the next 24 hours, valid until 3 hours after it. */
    private fun alerts(weather: SyntheticWeather, now: Instant) = StandInAnswer.json(buildJsonObject {
        // This stub always lists exactly one wind warning, rated minor even in calm weather,
        // whereas Foreca lists only warnings actually issued for the place, so its list can be
        // empty.
        val peak = (0 until 24).map { now.startOfHour().plusSeconds(it * 3600L) }.maxBy { weather.at(it).windGust }
        val gust = weather.at(peak).windGust
        putJsonArray("warnings") {
            addJsonObject {
                put("type", "WI")
                put("significance", if (gust > 20) "severe" else if (gust > 12) "moderate" else "minor")
                put("validFrom", now.startOfHour().isoOffset(weather.offset()))
                put("validUntil", peak.plusSeconds(3 * 3600L).isoOffset(weather.offset()))
                put("name", "Wind")
                putJsonArray("description") {
                    addJsonObject {
                        put("lang", "en")
                        put("text", "Gusts up to ${gust.toInt()} m/s.")
                    }
                }
            }
        }
    })
}
