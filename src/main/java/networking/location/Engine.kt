package networking.location

import kotlinx.serialization.Serializable

/** The search engine that answered, as the geocoding block names it. */
@Serializable
data class Engine(
    val name: String? = null,
    val author: String? = null,
    val version: String? = null,
)
