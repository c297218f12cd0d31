// Stand-in (stubs/server, compiled with the tests only): answers the place search route
// GET /v1/autocomplete?text=…&focus.point.lat=…&focus.point.lon=…&layers=… with places computed
// from the request.
package stubs.server

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Up to three places named after the text typed: near the focus point when one is given (nearest
 * first), else where a hash of the text puts them. Layers named with a minus are left out. The
 * answer has the shape of a geocoding FeatureCollection.
 */
class GeocodeStandIn : StandInRoutes {
    private val allLayers = listOf("venue", "address", "street", "neighbourhood", "borough", "localadmin", "locality", "county", "region", "country")

    override fun answer(request: StandInRequest): StandInAnswer {
        if (request.path != "/v1/autocomplete") return StandInAnswer.error(404, "unknown route")
        if (request.query["api_key"].isNullOrBlank()) return StandInAnswer.error(401, "api_key missing")
        val text = request.query["text"]?.trim().orEmpty()
        if (text.isEmpty()) return StandInAnswer.error(400, "text missing")
        val excluded = request.query["layers"].orEmpty().split(',').filter { it.startsWith("-") }.map { it.drop(1) }.toSet()
        val layers = allLayers.filter { it !in excluded }
        val focusLat = request.double("focus.point.lat")
        val focusLon = request.double("focus.point.lon")
        val hash = text.lowercase().fold(7L) { acc, c -> acc * 31 + c.code }
        val name = text.split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }
        val names = listOf(name, "$name Centre", "New $name")
        return StandInAnswer.json(buildJsonObject {
            putJsonObject("geocoding") {
                put("version", "0.2")
                put("attribution", "stand-in")
                putJsonObject("query") {
                    put("text", text)
                    put("parser", "pelias")
                    putJsonObject("parsed_text") { put("subject", text) }
                    put("size", 10)
                    putJsonArray("layers") { layers.forEach { add(it) } }
                    put("private", false)
                    putJsonObject("lang") {
                        put("name", "English"); put("iso6391", "en"); put("iso6393", "eng"); put("via", "default"); put("defaulted", true)
                    }
                    put("querySize", 20)
                }
                putJsonObject("engine") { put("name", "Pelias"); put("author", "stand-in"); put("version", "1.0") }
                put("timestamp", request.now.toEpochMilliseconds())
            }
            put("type", "FeatureCollection")
            putJsonArray("features") {
                names.forEachIndexed { index, placeName ->
                    // Around the focus point, each further than the last; else spread by the hash.
                    val angle = (hash % 360 + index * 120) * Math.PI / 180
                    val (lat, lon) = if (focusLat != null && focusLon != null) {
                        val distance = 0.05 * (index + 1)
                        (focusLat + distance * cos(angle)).coerceIn(-89.0, 89.0) to (focusLon + distance * sin(angle))
                    } else {
                        (abs(hash % 1300) / 10.0 - 60.0 + index * 0.1) to (abs(hash / 7 % 3600) / 10.0 - 180.0 + index * 0.1)
                    }
                    addJsonObject { feature(placeName, lat, lon, layers[index % layers.size], index) }
                }
            }
        })
    }

    private fun JsonObjectBuilder.feature(name: String, latitude: Double, longitude: Double, layer: String, index: Int) {
        val region = "Region ${((latitude + 90) / 10).toInt()}-${((longitude + 180) / 10).toInt()}"
        val country = "Zone ${((longitude + 180) / 15).toInt()}"
        put("type", "Feature")
        putJsonObject("geometry") {
            put("type", "Point")
            putJsonArray("coordinates") { add(longitude); add(latitude) }
        }
        putJsonObject("properties") {
            put("name", name)
            put("layer", layer)
            put("label", "$name, $region, $country")
            // Every other place leaves its country to be read from the label.
            if (index % 2 == 0) put("country", country)
            put("region", region)
        }
        putJsonArray("bbox") { add(longitude - 0.01); add(latitude - 0.01); add(longitude + 0.01); add(latitude + 0.01) }
    }
}
