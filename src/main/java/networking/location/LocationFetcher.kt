/*
 * Queries an autocomplete geocoding endpoint with the typed text, biased toward the device's
 * current position when one is known, and publishes the decoded features through a state flow.
 * fetch builds the request, decodes the body with parse, then rewrites each feature's country into
 * a display string. Non-OK responses leave earlier matches untouched, while other failures clear
 * them.
 */
package networking.location

import dependencies.LocationController
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import networking.NetworkHandler

class LocationFetcher {
    /**
     * Backing flow for observers; matches reads only its current snapshot.
     */
    val _matches = MutableStateFlow<List<Feature>>(emptyList())
    val matches: List<Feature>
        get() = _matches.value

    suspend fun fetch(text: String) {
        try {
            val httpClient = NetworkHandler.shared().getHttpClient()
            val response = httpClient.get("https://api.geocode.earth/v1/autocomplete") {
                parameter("api_key", "YOUR_GEOCODE_EARTH_API_KEY")
                parameter("text", text)
                LocationController.shared?.current?.let {
                    // A zero on either axis counts as no fix, so no focus point is sent; for
                    // example, latitude 0.0 with longitude 12.5 is skipped.
                    if (it.latitude != 0.0 && it.longitude != 0.0) {
                        parameter("focus.point.lat", it.latitude)
                        parameter("focus.point.lon", it.longitude)
                    }
                }

                parameter("layers", "-locality")
            }
            // Any non-200 status returns without touching _matches, so previous results stay
            // visible.
            if (response.status != HttpStatusCode.OK) return
            val resp = response.bodyAsText()
            val geoResponse = parse(resp)
            _matches.value = geoResponse.features
            // Country is mutated in place on the objects already published in the flow.
            _matches.value.forEach {
                // Fall back to the last part of the label when no country is given
                if (it.properties.country == null) {
                    it.properties.label?.split(", ")?.let { parts ->
                        it.properties.country = parts.last()
                    }
                }
                // Region is prefixed after the fallback, so region Texas with country USA becomes
                // "Texas, USA".
                it.properties.region?.let { region ->
                    it.properties.country = "$region, ${it.properties.country}"
                }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine cancels normally instead of clearing
            // results.
            if (e is CancellationException) throw e
            else {
                _matches.value = emptyList()
            }
        }
    }

    private fun parse(jsonString: String): GeoResponse {
        // A fresh Json instance is built on each call; unknown response fields are skipped rather
        // than failing the decode.
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString(GeoResponse.serializer(), jsonString)
    }
}
