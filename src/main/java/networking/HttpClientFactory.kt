package networking

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.encodedPath

/**
 * The system property that points the app's HTTP client at a stand-in server, for example
 * `http://127.0.0.1:8765`. When it is set, every request goes to that server instead, with the
 * original host as the first path segment (`https://api.met.no/weatherapi/…` becomes
 * `http://127.0.0.1:8765/api.met.no/weatherapi/…`). Unset or blank, requests go to the real hosts.
 * It is read at each request, so it can be set after the client was made.
 */
const val API_BASE_URL_PROPERTY = "zenletia.apiBaseUrl"

/**
 * Sends each request to the server named by [API_BASE_URL_PROPERTY], when it is set.
 */
private val StandInRedirect = createClientPlugin("StandInRedirect") {
    onRequest { request, _ ->
        val base = System.getProperty(API_BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: return@onRequest
        val target = Url(base)
        val originalHost = request.url.host
        request.url.protocol = if (target.protocol == URLProtocol.HTTPS) URLProtocol.HTTPS else URLProtocol.HTTP
        request.url.host = target.host
        request.url.port = target.port
        request.url.encodedPath = "/" + originalHost + request.url.encodedPath.let { if (it.startsWith("/")) it else "/$it" }
    }
}

/**
 * The HTTP client every network call of the app goes through: OkHttp, redirected to the stand-in
 * server when [API_BASE_URL_PROPERTY] is set.
 */
fun createHttpClient(): HttpClient = HttpClient(OkHttp) {
    install(StandInRedirect)
}
