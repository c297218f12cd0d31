package libs

/**
 * A pair whose two values can be changed in place, e.g. a running count kept next to its key.
 */
data class MutablePair<A, B>(var first: A, var second: B) {
    fun toPair(): Pair<A, B> = Pair(first, second)
}
