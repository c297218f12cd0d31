package libs.Extensions

/**
 * Returns a copy without the first entry and leaves the receiver unchanged. An empty map gives an
 * empty copy.
 */
fun <K, V> LinkedHashMap<K, V>.removeFirst() : LinkedHashMap<K, V> {
    val newObject = LinkedHashMap(this)
    if (newObject.isNotEmpty()) newObject.remove(newObject.keys.first())
    return newObject
}
fun <K, V> LinkedHashMap<K, V>.removeLast() : LinkedHashMap<K, V> {
    val newObject = LinkedHashMap(this)
    if (newObject.isNotEmpty()) newObject.remove(newObject.keys.last())
    return newObject
}
// Estensione per sostituire il gruppo di chiavi
@Suppress("UNCHECKED_CAST")
fun <K, V> MutableMap<K, V>.replace(keysToReplace: Set<K>, with: K): Boolean {
    // Returns false and leaves the map untouched unless every key is present, at least one value
    // is non-null and all non-null values are equal.
    if (!this.keys.containsAll(keysToReplace)) return false

    val values = keysToReplace.mapNotNull { this[it] }
    if (values.isEmpty()) return false

    // Assicurarsi che tutti i valori siano uguali
    if (values.distinct().size != 1) return false

    val valueToReplace = values.first()

    // Ottieni l'ordine attuale delle chiavi di MutableMap
    val keys = this.keys.toList()

    // Trovare l'indice della prima chiave nella lista originale che deve essere sostituita
    val firstIndexToReplace = keysToReplace.firstOrNull { it in keys }?.let { keys.indexOf(it) } ?: return false

    // Creare una nuova LinkedHashMap per mantenere l'ordine dopo la sostituzione
    val newMap = LinkedHashMap<K, V>()
    val addedKeys = mutableSetOf<K>() // Teniamo traccia delle chiavi aggiunte

    // Ricostruisci la mappa inserendo la nuova chiave nella posizione della prima chiave da sostituire
    keys.forEachIndexed { index, key ->
        when {
            // Group keys are dropped. `with` takes the slot of the first member in keysToReplace's
            // own iteration order, which need not be the earliest group key in the map.
            key in keysToReplace -> {
                // Se siamo arrivati alla prima posizione da sostituire, inserisci la nuova chiave e il valore
                if (index == firstIndexToReplace && with !in addedKeys) {
                    newMap[with] = valueToReplace
                    addedKeys.add(with)
                }
            }
            else -> {
                // Se abbiamo raggiunto l'indice e "with" non è ancora stato aggiunto, aggiungilo
                if (index == firstIndexToReplace && with !in addedKeys) {
                    newMap[with] = valueToReplace
                    addedKeys.add(with)
                }
                // If `with` already exists outside the group and comes first, it keeps its old
                // value at that slot and the group's slot is skipped.
                if (key !in addedKeys) {
                    newMap[key] = this[key] as V
                    addedKeys.add(key)
                }
            }
        }
    }

    // Se "with" non è stato inserito durante il ciclo, lo aggiungiamo in fondo
    if (!newMap.containsKey(with)) {
        newMap[with] = valueToReplace
    }

    // Sostituisci il contenuto della MutableMap originale con la nuova LinkedHashMap ordinata
    this.clear() // Pulisce la mappa attuale
    this.putAll(newMap) // Aggiungi tutti i nuovi elementi
    return true
}
