// Stand-in (stubs/server, compiled with the tests only): the routes of one real host.
package stubs.server

/** Answers the requests meant for one real host. */
fun interface StandInRoutes {
    fun answer(request: StandInRequest): StandInAnswer
}
