// Stand-in (stubs/server, compiled with the tests only): the local server that stands in for the
// weather sources and the place search, which can't be reached from here. Every answer is
// computed from the request (coordinates, dates, now); nothing is stored or canned.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import networking.API_BASE_URL_PROPERTY
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * An HTTP server on 127.0.0.1 (a free port unless one is given). Requests arrive as the app's
 * client redirects them: the real host as the first path segment, then the real path. Start it
 * with [start]; [pointApp] sets the system property `zenletia.apiBaseUrl` that makes the app's
 * HTTP client use it; [stop] ends both.
 */
class StandInServer(port: Int = 0) {
    private val routes: Map<String, StandInRoutes> = mapOf(
        "weatherkit.apple.com" to WeatherKitStandIn(),
        "api.met.no" to MetNorwayStandIn(),
        "data.api.xweather.com" to XWeatherStandIn(),
        "pfa.foreca.com" to ForecaStandIn(),
        "data.hub.api.metoffice.gov.uk" to MetOfficeStandIn(),
        "api.geocode.earth" to GeocodeStandIn(),
    )

    private val executor = Executors.newFixedThreadPool(4)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = this@StandInServer.executor
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    /** Requests answered so far, each as "host path", for tests that check what was asked. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** "http://127.0.0.1:PORT". */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StandInServer = apply { server.start() }

    /**
     * Points the app's HTTP client at this server, and gives the sources' credentials that are
     * unset a stand-in value (the server only checks that they are sent).
     */
    fun pointApp(): StandInServer = apply {
        System.setProperty(API_BASE_URL_PROPERTY, baseUrl)
        listOf("weatherkit.token", "xweather.clientId", "xweather.clientSecret", "foreca.user", "foreca.password", "metoffice.apiKey")
            .map { "zenletia.$it" }
            .filter { System.getProperty(it).isNullOrBlank() }
            .forEach { System.setProperty(it, "stand-in") }
    }

    fun stop() {
        if (System.getProperty(API_BASE_URL_PROPERTY) == baseUrl) System.clearProperty(API_BASE_URL_PROPERTY)
        server.stop(0)
        executor.shutdownNow()
    }

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

    private fun handle(exchange: HttpExchange) {
        val rawPath = exchange.requestURI.rawPath
        val host = decode(rawPath.trimStart('/').substringBefore('/'))
        val path = "/" + rawPath.trimStart('/').substringAfter('/', "").let(::decode)
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.first() }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests += "$host $path"
        val answer = routes[host]?.let { routes ->
            runCatching { routes.answer(StandInRequest(exchange.requestMethod, host, path, query, headers, body)) }
                .getOrElse { StandInAnswer.error(500, it.toString()) }
        } ?: StandInAnswer.error(404, "no stand-in for $host")
        val bytes = answer.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/**
 * Runs the stand-in alone (from the test class path): `stubs.server.StandInServerKt [port]` serves
 * on 127.0.0.1 (port 8765 by default) until the process ends. Start the app with the system
 * property `zenletia.apiBaseUrl` set to the printed address to use it.
 */
fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toIntOrNull() ?: 8765).start()
    println("Stand-in server at ${server.baseUrl} (-D$API_BASE_URL_PROPERTY=${server.baseUrl})")
}
