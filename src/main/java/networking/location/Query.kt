/*
 * Serializable search query combining raw text, its parsed subject, result sizes, layers, language
 * and privacy flag.
 */
package networking.location

import kotlinx.serialization.Serializable

/**
 * Property names such as parsed_text become the serialized keys exactly as written, because no
 * SerialName overrides them.
 */
@Serializable
data class Query(
    val text: String,
    val parser: String,
    val parsed_text: ParsedText,
    val size: Int,
    val layers: List<String>,
    val private: Boolean,
    val lang: Language,
    val querySize: Int,
)
