package libs.Extensions

inline fun <K : Enum<K>, V> Map<K, V>.sortedByEnumOrdinal(): LinkedHashMap<K, V> {
    // The LinkedHashMap keeps the entries in enum declaration order.
    return entries.sortedWith(Comparator { entry1, entry2 ->
        // Compare using the enum's ordinal value instead of the enum itself
        val key1 = entry1.key
        val key2 = entry2.key
        compareValues(key1.ordinal, key2.ordinal)
    }).associate { (key, value) -> key to value }.toMap(LinkedHashMap())
}
