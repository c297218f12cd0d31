package Series

import Props.Endpoint
import kotlinx.serialization.Serializable

/**
 * The long text of a series summary: its sentences, the addendum sentences that follow them, and
 * the sentences per endpoint. Summaries add to and clear these lists while they build.
 */
@Serializable
class LongString {
    val substrings: MutableList<String> = mutableListOf()
    val addendum: MutableList<String> = mutableListOf()
    val levels: MutableMap<Endpoint, MutableList<String>> = mutableMapOf()
}
