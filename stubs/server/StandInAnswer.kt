// Stand-in (stubs/server, compiled with the tests only): the answer of the local stand-in server.
package stubs.server

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** A status and a JSON body. */
class StandInAnswer(val status: Int, val body: String) {
    companion object {
        fun json(element: JsonElement) = StandInAnswer(200, element.toString())

        fun error(status: Int, message: String) =
            StandInAnswer(status, buildJsonObject { put("error", message) }.toString())
    }
}
