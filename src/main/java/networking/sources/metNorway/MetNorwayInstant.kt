package networking.sources.metNorway

import kotlinx.serialization.Serializable

/** Wrapper of the instant values of a row. */
@Serializable
data class MetNorwayInstant(
    val details: MetNorwayInstantDetails? = null,
)
