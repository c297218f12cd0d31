// Stand-in (stubs/server, compiled with the tests only): one request to the local stand-in server.
package stubs.server

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * A request as the stand-in server sees it: the real host it was meant for, the path below it, the
 * query parameters, headers (lower-case names), body, and the time it arrived.
 */
class StandInRequest(
    val method: String,
    val host: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: String,
    val now: Instant = Clock.System.now(),
) {
    fun double(name: String): Double? = query[name]?.toDoubleOrNull()

    fun int(name: String): Int? = query[name]?.toIntOrNull()

    /** The last path segment read as "a,b" coordinates. */
    fun pathPair(): Pair<Double, Double>? {
        val parts = path.substringAfterLast('/').split(',')
        if (parts.size != 2) return null
        val first = parts[0].toDoubleOrNull() ?: return null
        val second = parts[1].toDoubleOrNull() ?: return null
        return first to second
    }
}
