package libs.Extensions

/** The constant's name in lower case, e.g. MODERATE gives "moderate", for resource keys. */
fun Enum<*>.lowercase(): String = name.lowercase()

/** The name of [value] in lower case, as [Enum.lowercase] gives it. */
@JvmName("lowercaseOf")
fun lowercase(value: Enum<*>): String = value.lowercase()
