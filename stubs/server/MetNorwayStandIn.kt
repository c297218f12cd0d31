// Stand-in (stubs/server, compiled with the tests only): answers MET Norway's routes
// /weatherapi/locationforecast/2.0/complete and /weatherapi/sunrise/3.0/{sun,moon} with values
// computed from the request.
package stubs.server

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.asTimeZone
import kotlinx.datetime.toInstant
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Locationforecast: hourly rows from the hour before now for 60 hours, then 6-hourly rows to nine
 * days out. Sunrise 3.0: the sun's or moon's events of the date asked for, at the offset asked for.
 * Requests without a User-Agent are refused, as MET's terms require one.
 */
class MetNorwayStandIn : StandInRoutes {
    override fun answer(request: StandInRequest): StandInAnswer {
        if (request.headers["user-agent"].isNullOrBlank()) return StandInAnswer.error(403, "identify yourself")
        val latitude = request.double("lat") ?: return StandInAnswer.error(400, "lat missing")
        val longitude = request.double("lon") ?: return StandInAnswer.error(400, "lon missing")
        val weather = SyntheticWeather(latitude, longitude)
        return when (request.path) {
            "/weatherapi/locationforecast/2.0/complete" -> locationForecast(request, weather)
            "/weatherapi/sunrise/3.0/sun" -> sun(request, weather)
            "/weatherapi/sunrise/3.0/moon" -> moon(request, weather)
            else -> StandInAnswer.error(404, "unknown route")
        }
    }

    private fun locationForecast(request: StandInRequest, weather: SyntheticWeather): StandInAnswer {
        val start = request.now.startOfHour().plusSeconds(-3600)
        val times = (0 until 60).map { start.plusSeconds(it * 3600L) } +
            (1..28).map { start.plusSeconds(60 * 3600L + it * 6 * 3600L) }.let { rows ->
                // 6-hourly rows fall on 00, 06, 12, 18 UTC.
                rows.map { it.plusSeconds(-Math.floorMod(it.epochSeconds, 6 * 3600L)) }.distinct()
            }
        val hourlyEnd = start.plusSeconds(60 * 3600L)
        return StandInAnswer.json(buildJsonObject {
            put("type", "Feature")
            putJsonObject("properties") {
                putJsonArray("timeseries") {
                    times.forEach { at ->
                        val sample = weather.at(at)
                        addJsonObject {
                            put("time", at.isoUtc())
                            putJsonObject("data") {
                                putJsonObject("instant") {
                                    putJsonObject("details") {
                                        put("air_temperature", sample.temperature)
                                        put("dew_point_temperature", sample.dewPoint)
                                        put("relative_humidity", sample.humidity)
                                        put("cloud_area_fraction", sample.cloudCover)
                                        put("air_pressure_at_sea_level", sample.pressure)
                                        put("ultraviolet_index_clear_sky", sample.uvIndex.toDouble())
                                        put("wind_speed", sample.windSpeed)
                                        put("wind_from_direction", sample.windDirection.toDouble())
                                        put("wind_speed_of_gust", sample.windGust)
                                    }
                                }
                                val hours = (0 until 6).map { weather.at(at.plusSeconds(it * 3600L)) }
                                if (at < hourlyEnd) putJsonObject("next_1_hours") {
                                    period(sample, listOf(sample))
                                }
                                putJsonObject("next_6_hours") { period(sample, hours) }
                                putJsonObject("next_12_hours") {
                                    putJsonObject("summary") { put("symbol_code", symbol(sample)) }
                                    putJsonObject("details") {
                                        put("probability_of_precipitation", (0 until 12).maxOf { weather.at(at.plusSeconds(it * 3600L)).precipitationProbability })
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun JsonObjectBuilder.period(first: SyntheticWeather.Sample, hours: List<SyntheticWeather.Sample>) {
        putJsonObject("summary") { put("symbol_code", symbol(first)) }
        putJsonObject("details") {
            put("precipitation_amount", hours.sumOf { it.precipitationRate })
            put("probability_of_precipitation", hours.maxOf { it.precipitationProbability })
            put("probability_of_thunder", hours.maxOf { it.thunderProbability })
            if (hours.size > 1) {
                put("air_temperature_max", hours.maxOf { it.temperature })
                put("air_temperature_min", hours.minOf { it.temperature })
            }
        }
    }

    private fun symbol(sample: SyntheticWeather.Sample): String {
        val suffix = if (sample.isDaylight) "_day" else "_night"
        val kind = if (sample.snow) "snow" else "rain"
        return when {
            sample.thunderProbability > 30 -> "heavy${kind}andthunder"
            sample.precipitationRate > 4 -> "heavy$kind"
            sample.precipitationRate > 0.5 -> kind
            sample.precipitationRate > 0 -> "light${kind}showers$suffix"
            sample.cloudCover > 85 -> "cloudy"
            sample.cloudCover > 50 -> "partlycloudy$suffix"
            sample.cloudCover > 20 -> "fair$suffix"
            else -> "clearsky$suffix"
        }
    }

    private fun dateAndOffset(request: StandInRequest): Pair<LocalDate, UtcOffset>? {
        val date = request.query["date"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
        val offset = request.query["offset"]?.let { runCatching { UtcOffset.parse(it) }.getOrNull() } ?: return null
        return date to offset
    }

    private fun sun(request: StandInRequest, weather: SyntheticWeather): StandInAnswer {
        val (date, offset) = dateAndOffset(request) ?: return StandInAnswer.error(400, "date and offset needed")
        // Solar noon is fixed at 12:00 at the offset asked for in this stub, whereas MET Norway
        // computes it from the sun's position, so it shifts with longitude.
        val noon = LocalDateTime(date, LocalTime(12, 0)).toInstant(offset.asTimeZone())
        // With the sun up all day, no rise or set is given and solar noon is visible.
        val times = weather.riseAndSet(date)
        return StandInAnswer.json(buildJsonObject {
            put("type", "Feature")
            putJsonObject("properties") {
                put("body", "Sun")
                if (times != null) {
                    // The azimuths are fixed at 90° and 270° in this stub, unlike MET Norway's
                    // sunrise service, which gives the sun's computed azimuth at each event.
                    putJsonObject("sunrise") { put("time", times.first.isoOffset(offset, seconds = false)); put("azimuth", 90.0) }
                    putJsonObject("sunset") { put("time", times.second.isoOffset(offset, seconds = false)); put("azimuth", 270.0) }
                } else {
                    putJsonObject("sunrise") { }
                    putJsonObject("sunset") { }
                }
                putJsonObject("solarnoon") {
                    put("time", noon.isoOffset(offset, seconds = false))
                    put("visible", weather.sunElevationSine(noon) > 0)
                }
            }
        })
    }

    private fun moon(request: StandInRequest, weather: SyntheticWeather): StandInAnswer {
        val (date, offset) = dateAndOffset(request) ?: return StandInAnswer.error(400, "date and offset needed")
        val midnight = LocalDateTime(date, LocalTime(0, 0)).toInstant(offset.asTimeZone())
        // Moonrise and moonset here follow from the phase alone, always 12 hours apart and both on
        // the date asked for, whereas MET Norway computes them from the moon's position.
        val phase = weather.moonPhaseDegrees(midnight.plusSeconds(43200))
        // The moon rises about 50 minutes later each day: its rise follows the phase round the clock.
        val rise = midnight.plusSeconds((6 * 3600 + phase / 360.0 * 86400).toLong() % 86400)
        val set = midnight.plusSeconds((18 * 3600 + phase / 360.0 * 86400).toLong() % 86400)
        return StandInAnswer.json(buildJsonObject {
            put("type", "Feature")
            putJsonObject("properties") {
                put("body", "Moon")
                putJsonObject("moonrise") { put("time", rise.isoOffset(offset, seconds = false)) }
                putJsonObject("moonset") { put("time", set.isoOffset(offset, seconds = false)) }
                put("moonphase", phase)
            }
        })
    }
}
