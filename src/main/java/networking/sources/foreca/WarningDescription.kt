/*
 * Holds one language's warning text and an optional title, decoded with kotlinx.serialization.
 */
package networking.sources.foreca

import kotlinx.serialization.Serializable

/**
 * Missing langArea or title keys decode as null through their defaults.
 */
@Serializable
data class WarningDescription(
    val lang: String,
    val langArea: String? = null,
    val text: String,
    val title: String? = null
)
