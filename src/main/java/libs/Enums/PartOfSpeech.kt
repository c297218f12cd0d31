package libs.Enums

import kotlinx.serialization.Serializable

/**
 * The word class of a condition's label, which decides how it joins another label in a sentence:
 * a noun takes "with", an adjective is listed.
 */
@Serializable
enum class PartOfSpeech {
    NOUN,
    ADJECTIVE
}
