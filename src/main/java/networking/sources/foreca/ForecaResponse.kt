package networking.sources.foreca

/**
 * Uses the warning's own name first, then the table entry, then the raw type code.
 */
internal fun ForecaWarning.typeDisplayName(): String =
    this.name ?: WarningTypeNames[this.type] ?: this.type

/* Display names for warning type codes, used when the warning carries no name of its own;
 * codes not listed here fall back to the raw code. */

val WarningTypeNames = mapOf(
    "AQ" to "Air quality",
    "AS" to "Volcanic ashfall",
    "AV" to "Avalanche",
    "CD" to "Civil danger",
    "CE" to "Coastal event",
    "FO" to "Fog",
)
