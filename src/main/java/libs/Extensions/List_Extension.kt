package libs.Extensions

/**
 * elementsToReplace must not be empty, since it passes containsAll and the insert at -1 then
 * throws on a non-empty list. E.g. [a,b,c,b] with [b] and x gives [a,x,c]: every b is removed
 * and x takes the slot of the first replaced element.
 */
fun <T> MutableList<T>.replace(elementsToReplace: List<T>, with: T) : Boolean {
    // Verifico se la lista contiene tutti gli elementi da sostituire
    if (this.containsAll(elementsToReplace)) {
        // Trovo l'indice del primo elemento nella lista originale
        val firstOccurrenceIndex = this.indexOfFirst { it in elementsToReplace }

        // Rimuovo tutti gli elementi da sostituire
        this.removeAll(elementsToReplace.toSet())

        // Inserisco l'elemento `with` nella posizione del primo elemento rimosso
        when {
            firstOccurrenceIndex != -1 -> this.add(firstOccurrenceIndex, with) // Lista non vuota, sostituisco l'elemento
            this.isEmpty() -> this.add(0, with) // Lista vuota, aggiungo `with`
            else -> this.add(firstOccurrenceIndex.coerceAtMost(this.size), with) // Fallback
        }
        return true
    }
    return false
}
/**
 * Lists of two or fewer elements give an empty list.
 */
fun <T> List<T>.trimEdges() : List<T> {
    return this.drop(1).dropLast(1)
}
fun <T> List<T>.anyAlso(`in`: List<T>) : List<T> {
    val elements = `in`.toSet()
    return this.filter { it in elements }
}
fun <T> List<T>.anyNot(`in`: List<T>) : List<T> {
    return this.filter { it !in `in`.toSet() }
}
/**
 * Symmetric difference with duplicates collapsed: receiver-only items come first, then
 * comparedTo-only items.
 */
fun <T> List<T>.anyUnique(comparedTo: List<T>) : List<T> {
    val firstSet = this.toSet()
    val secondSet = comparedTo.toSet()

    val diffOnly = firstSet.filter { it !in secondSet }
    val diffSecond = secondSet.filter { it !in firstSet }

    return diffOnly + diffSecond
}
fun List<String>.concatenated(): String {
    return this.joinToString(" ")
}
fun <T> List<T>.indexOfFirstOrNull(predicate: (T) -> Boolean) : Int? {
    return this.indexOfFirst(predicate).let { index: Int -> when (index >= 0) {
        true -> index
        false -> null
    } }
}
fun <T> List<T>.penultimate() : T? {
    return when {
        this.size >= 2 -> this[this.lastIndex - 1]
        else -> null
    }
}
fun <T> List<T>.secondOrNull() : T? {
    return when (this.size >= 2) {
        true -> this[1]
        false -> null
    }
}
fun <T> List<T>.areEqual(): Boolean {
    if (this.isEmpty()) return true

    val firstItem = this[0]
    return this.all { it == firstItem }
}
fun <T> List<T>.containsFollowing(vararg values: T): Boolean {
    return values.all { this.contains(it) }
}
fun <T> List<T>.containsOnly(vararg values: T): Boolean {
    return this.size == values.size && values.all { this.contains(it) } && this.all { values.contains(it) }
}
