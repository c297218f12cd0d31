// Stand-in (stubs/server, compiled with the tests only): answers the Xweather batch route
// GET /batch/{lat},{lon}?requests=… with values computed from the request.
package stubs.server

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The batch answers each sub-request ("/forecasts?filter=1min|1hr|mdnt2mdnt&limit=N",
 * "/airquality/forecasts?filter=1hr…", "/alerts") in order, echoing it in its `request`. Times
 * carry the place's offset; speeds are mph, precipitation mm, snow cm. Requests without client
 * credentials are refused.
 */
class XWeatherStandIn : StandInRoutes {
    override fun answer(request: StandInRequest): StandInAnswer {
        // Any client_id and client_secret pass as long as both are present; the live Xweather
        // service also rejects credentials that are not valid.
        if (request.query["client_id"] == null || request.query["client_secret"] == null) {
            return StandInAnswer.error(401, "client credentials missing")
        }
        if (!request.path.startsWith("/batch/")) return StandInAnswer.error(404, "unknown route")
        val (latitude, longitude) = request.pathPair() ?: return StandInAnswer.error(400, "bad location")
        // Every value here is computed from the place and the request time by SyntheticWeather,
        // where the live Xweather service returns its own observed and forecast data, so the
        // numbers only need to be self-consistent, not realistic.
        val weather = SyntheticWeather(latitude, longitude)
        val subRequests = request.query["requests"].orEmpty().split(',').filter { it.isNotBlank() }
        return StandInAnswer.json(buildJsonObject {
            put("success", true)
            put("error", JsonNull)
            putJsonObject("response") {
                putJsonArray("responses") {
                    subRequests.forEach { sub ->
                        addJsonObject {
                            put("success", true)
                            put("error", JsonNull)
                            put("request", sub)
                            put("response", subResponse(sub, weather, request.now))
                        }
                    }
                }
            }
        })
    }

    private fun subResponse(sub: String, weather: SyntheticWeather, now: Instant): JsonArray {
        val path = sub.substringBefore('?')
        val query = sub.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val limit = query["limit"]?.toIntOrNull()
        val offset = weather.offset()
        val zone = offset.asTimeZone()
        return when (path) {
            "/forecasts" -> forecast(weather) {
                when (query["filter"]) {
                    "1min" -> (0 until (limit ?: 60)).forEach { minute(weather, now.startOfMinute().plusSeconds(it * 60L)) }
                    "1hr" -> (0 until (limit ?: 24)).forEach { hour(weather, now.startOfHour().plusSeconds(it * 3600L)) }
                    "mdnt2mdnt" -> {
                        val today = now.toLocalDateTime(zone).date
                        (0 until (limit ?: 7)).forEach {
                            day(weather, LocalDateTime(today.plus(it, DateTimeUnit.DAY), LocalTime(0, 0)).toInstant(zone))
                        }
                    }
                }
            }
            "/airquality/forecasts" -> forecast(weather) {
                (0 until (limit ?: 24)).forEach {
                    val at = now.startOfHour().plusSeconds(it * 3600L)
                    val sample = weather.at(at)
                    add(buildJsonObject {
                        put("dateTimeISO", at.isoOffset(offset))
                        // Still, dry air holds pollution; wind and rain clear it.
                        put("aqi", (20 + 150 / (1 + sample.windSpeed + sample.precipitationRate)).toInt())
                    })
                }
            }
            "/alerts" -> buildJsonArray {
                // One wind alert for the windiest of the next 24 hours, ending 3 hours after it.
                val peak = (0 until 24).map { now.startOfHour().plusSeconds(it * 3600L) }.maxBy { weather.at(it).windGust }
                val gust = weather.at(peak).windGust
                val type = when {
                    gust > 25 -> "EW.W"
                    gust > 15 -> "HW.W"
                    else -> "BW.Y"
                }
                // Exactly one alert is always returned, even in calm air, where it gets the lowest
                // type; the live service lists only the alerts actually in force for the place,
                // which may be none.
                addJsonObject {
                    put("id", "wind-${peak.epochSeconds}")
                    putJsonObject("details") {
                        put("type", type)
                        put("name", "WIND ALERT")
                        put("body", "Gusts up to ${(gust * 2.237).toInt()} mph around ${peak.isoOffset(offset, seconds = false)}.")
                    }
                    putJsonObject("timestamps") {
                        put("issuedISO", now.startOfHour().isoOffset(offset))
                        put("expiresISO", peak.plusSeconds(3 * 3600L).isoOffset(offset))
                    }
                    putJsonObject("profile") { put("tz", weather.zoneId()) }
                }
            }
            else -> JsonArray(emptyList())
        }
    }

    /** One forecast item: the profile with the zone, and its periods. */
    private fun forecast(weather: SyntheticWeather, periods: MutableList<JsonObject>.() -> Unit): JsonArray = buildJsonArray {
        addJsonObject {
            putJsonObject("loc") { put("lat", weather.latitude); put("long", weather.longitude) }
            putJsonArray("periods") { mutableListOf<JsonObject>().apply(periods).forEach { add(it) } }
            putJsonObject("profile") { put("tz", weather.zoneId()) }
        }
    }

    private fun MutableList<JsonObject>.minute(weather: SyntheticWeather, at: Instant) {
        val sample = weather.at(at)
        add(buildJsonObject {
            common(weather, at, sample)
            put("precipMM", sample.precipitationRate / 60.0)
            put("snowCM", if (sample.snow) sample.precipitationRate / 60.0 else 0.0)
        })
    }

    private fun MutableList<JsonObject>.hour(weather: SyntheticWeather, at: Instant) {
        val sample = weather.at(at)
        add(buildJsonObject {
            common(weather, at, sample)
            put("precipMM", sample.precipitationRate)
            put("snowCM", if (sample.snow) sample.precipitationRate else 0.0)
        })
    }

    private fun MutableList<JsonObject>.day(weather: SyntheticWeather, midnight: Instant) {
        val samples = (0 until 24).map { weather.at(midnight.plusSeconds(it * 3600L)) }
        val noon = samples[12]
        val offset = weather.offset()
        val date = midnight.toLocalDateTime(offset.asTimeZone()).date
        add(buildJsonObject {
            common(weather, midnight, noon)
            put("maxTempC", samples.maxOf { it.temperature })
            put("minTempC", samples.minOf { it.temperature })
            put("maxFeelslikeC", samples.maxOf { it.apparentTemperature })
            put("minFeelslikeC", samples.minOf { it.apparentTemperature })
            put("avgDewpointC", samples.sumOf { it.dewPoint } / 24)
            put("pop", samples.maxOf { it.precipitationProbability })
            put("precipMM", samples.sumOf { it.precipitationRate })
            put("snowCM", samples.filter { it.snow }.sumOf { it.precipitationRate })
            put("uvi", samples.maxOf { it.uvIndex })
            put("windSpeedMPH", samples.maxOf { it.windSpeed } * 2.237)
            put("windGustMPH", samples.maxOf { it.windGust } * 2.237)
            // A day's coded weather, which the app reads: its wettest hour's, else noon's.
            put("weatherPrimaryCoded", coded(samples.maxBy { it.precipitationRate }.takeIf { it.precipitationRate > 0 } ?: noon))
            weather.riseAndSet(date)?.let { (rise, set) ->
                put("sunriseISO", rise.isoOffset(offset))
                put("sunsetISO", set.isoOffset(offset))
            }
        })
    }

    private fun JsonObjectBuilder.common(weather: SyntheticWeather, at: Instant, sample: SyntheticWeather.Sample) {
        put("dateTimeISO", at.isoOffset(weather.offset()))
        put("timestamp", at.epochSeconds)
        put("tempC", sample.temperature)
        put("feelslikeC", sample.apparentTemperature)
        put("dewpointC", sample.dewPoint)
        put("humidity", sample.humidity)
        put("pressureMB", sample.pressure)
        put("windDirDEG", sample.windDirection)
        put("windSpeedMPH", sample.windSpeed * 2.237)
        put("windGustMPH", sample.windGust * 2.237)
        put("pop", sample.precipitationProbability)
        put("sky", sample.cloudCover)
        put("visibilityKM", sample.visibility / 1000)
        put("uvi", sample.uvIndex)
        put("weatherPrimaryCoded", coded(sample))
        put("icon", icon(sample))
    }

    /**
     * "[coverage]:[intensity]:[weather]" in the form the app's parser reads: precipitation as
     * ":L:R", ":R" (moderate, no intensity) or ":H:S", sky cover alone as "::OV". The parser has
     * no thunder code, so a thundery hour is sent as its rain.
     */
    private fun coded(sample: SyntheticWeather.Sample): String {
        val kind = if (sample.snow) "S" else "R"
        return when {
            sample.precipitationRate > 4 -> ":H:$kind"
            sample.precipitationRate > 0.5 -> ":$kind"
            sample.precipitationRate > 0 -> ":L:$kind"
            sample.cloudCover > 85 -> "::OV"
            sample.cloudCover > 60 -> "::BK"
            sample.cloudCover > 30 -> "::SC"
            sample.cloudCover > 10 -> "::FW"
            else -> "::CL"
        }
    }

    private fun icon(sample: SyntheticWeather.Sample): String {
        val night = if (sample.isDaylight) "" else "n"
        return when {
            sample.precipitationRate > 0 -> if (sample.snow) "snow$night.png" else "rain$night.png"
            sample.cloudCover > 85 -> "cloudy$night.png"
            sample.cloudCover > 30 -> "pcloudy$night.png"
            else -> "sunny$night.png"
        }
    }
}
