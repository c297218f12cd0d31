/*
 * Serializable holder for the subject extracted from a parsed query text.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class ParsedText(
    val subject: String,
)
