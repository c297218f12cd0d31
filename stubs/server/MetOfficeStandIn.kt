// Stand-in (stubs/server, compiled with the tests only): answers the Met Office DataHub routes
// /sitespecific/v0/point/{hourly,daily} with values computed from the request.
package stubs.server

import kotlinx.datetime.Instant
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * A GeoJSON FeatureCollection with one point: hourly entries from the hour before now, or daily
 * entries (midnight UTC) from yesterday. Pressure in Pa, visibility m, speeds m/s. Requests
 * without an apikey header are refused.
 */
class MetOfficeStandIn : StandInRoutes {
    override fun answer(request: StandInRequest): StandInAnswer {
        // Only the presence of an apikey header is checked, so any value passes; the real DataHub
        // refuses a key it does not recognise.
        if (request.headers["apikey"] == null) return StandInAnswer.error(401, "apikey missing")
        val latitude = request.double("latitude") ?: return StandInAnswer.error(400, "latitude missing")
        val longitude = request.double("longitude") ?: return StandInAnswer.error(400, "longitude missing")
        val weather = SyntheticWeather(latitude, longitude)
        val series: JsonObjectBuilder.() -> Unit = when (request.path) {
            "/sitespecific/v0/point/hourly" -> { { hourly(weather, request.now) } }
            "/sitespecific/v0/point/daily" -> { { daily(weather, request.now) } }
            else -> return StandInAnswer.error(404, "unknown route")
        }
        return StandInAnswer.json(buildJsonObject {
            put("type", "FeatureCollection")
            putJsonArray("features") {
                addJsonObject {
                    put("type", "Feature")
                    putJsonObject("geometry") {
                        put("type", "Point")
                        putJsonArray("coordinates") { add(longitude); add(latitude); add(0.0) }
                    }
                    putJsonObject("properties") {
                        putJsonObject("location") { put("name", "Point %.2f, %.2f".format(latitude, longitude)) }
                        // Always 0 here, as if the point asked for sat exactly on a model grid
                        // point; the real service reports the distance to the nearest point it
                        // used.
                        put("requestPointDistance", 0.0)
                        put("modelRunDate", request.now.startOfHour().isoUtcMinutes())
                        series()
                    }
                }
            }
        })
    }

    /** Met Office significant weather code, night or day twin by daylight. */
    private fun code(sample: SyntheticWeather.Sample): Int {
        val day = sample.isDaylight
        return when {
            sample.thunderProbability > 30 -> if (day) 29 else 28
            sample.precipitationRate > 4 -> if (sample.snow) 27 else 15
            sample.precipitationRate > 0.5 -> if (sample.snow) 24 else 12
            sample.precipitationRate > 0 -> if (sample.snow) (if (day) 23 else 22) else (if (day) 10 else 9)
            sample.cloudCover > 85 -> 8
            sample.cloudCover > 60 -> 7
            sample.cloudCover > 25 -> if (day) 3 else 2
            else -> if (day) 1 else 0
        }
    }

    private fun JsonObjectBuilder.hourly(weather: SyntheticWeather, now: Instant) = putJsonArray("timeSeries") {
        val start = now.startOfHour().plusSeconds(-3600)
        (0 until 49).forEach {
            val at = start.plusSeconds(it * 3600L)
            val sample = weather.at(at)
            addJsonObject {
                put("time", at.isoUtcMinutes())
                put("screenTemperature", sample.temperature)
                put("screenDewPointTemperature", sample.dewPoint)
                put("feelsLikeTemperature", sample.apparentTemperature)
                put("windSpeed10m", sample.windSpeed)
                put("windDirectionFrom10m", sample.windDirection)
                put("windGustSpeed10m", sample.windGust)
                put("visibility", sample.visibility)
                put("screenRelativeHumidity", sample.humidity)
                put("mslp", sample.pressure * 100)
                put("uvIndex", sample.uvIndex)
                put("significantWeatherCode", code(sample))
                put("precipitationRate", sample.precipitationRate)
                put("totalPrecipAmount", sample.precipitationRate)
                put("totalSnowAmount", if (sample.snow) sample.precipitationRate * 10 else 0.0)
                put("probOfPrecipitation", sample.precipitationProbability)
            }
        }
    }

    private fun JsonObjectBuilder.daily(weather: SyntheticWeather, now: Instant) = putJsonArray("timeSeries") {
        val today = Instant.fromEpochSeconds(now.epochSeconds - Math.floorMod(now.epochSeconds, 86400L))
        (-1 until 7).forEach { day ->
            val midnight = today.plusSeconds(day * 86400L)
            val samples = (0 until 24).map { weather.at(midnight.plusSeconds(it * 3600L)) }
            val midday = samples[12]
            val night = samples[0]
            addJsonObject {
                put("time", midnight.isoUtcMinutes())
                put("midday10MWindSpeed", midday.windSpeed)
                put("midnight10MWindSpeed", night.windSpeed)
                put("midday10MWindDirection", midday.windDirection)
                put("midnight10MWindDirection", night.windDirection)
                put("midday10MWindGust", midday.windGust)
                put("midnight10MWindGust", night.windGust)
                put("middayVisibility", midday.visibility)
                put("midnightVisibility", night.visibility)
                put("middayRelativeHumidity", midday.humidity)
                put("midnightRelativeHumidity", night.humidity)
                put("middayMslp", midday.pressure * 100)
                put("midnightMslp", night.pressure * 100)
                put("maxUvIndex", samples.maxOf { it.uvIndex })
                put("daySignificantWeatherCode", code(midday))
                put("nightSignificantWeatherCode", code(night))
                put("dayMaxScreenTemperature", samples.subList(6, 18).maxOf { it.temperature })
                put("nightMinScreenTemperature", (samples.subList(0, 6) + samples.subList(18, 24)).minOf { it.temperature })
                put("dayMaxFeelsLikeTemp", samples.subList(6, 18).maxOf { it.apparentTemperature })
                put("nightMinFeelsLikeTemp", (samples.subList(0, 6) + samples.subList(18, 24)).minOf { it.apparentTemperature })
                put("dayProbabilityOfPrecipitation", samples.subList(6, 18).maxOf { it.precipitationProbability })
                put("nightProbabilityOfPrecipitation", (samples.subList(0, 6) + samples.subList(18, 24)).maxOf { it.precipitationProbability })
                put("dayProbabilityOfSferics", samples.subList(6, 18).maxOf { it.thunderProbability })
                put("nightProbabilityOfSferics", (samples.subList(0, 6) + samples.subList(18, 24)).maxOf { it.thunderProbability })
            }
        }
    }
}
