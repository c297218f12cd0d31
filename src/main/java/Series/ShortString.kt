package Series

import kotlinx.serialization.Serializable

/**
 * The short text of a series summary, one fragment per entry.
 */
@Serializable
class ShortString {
    val substrings: MutableList<String> = mutableListOf()
}
