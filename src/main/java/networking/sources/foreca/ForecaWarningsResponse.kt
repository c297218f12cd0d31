package networking.sources.foreca

import kotlinx.serialization.Serializable

/** Body of Foreca's warnings route: `{"warnings":[…]}`. */
@Serializable
internal data class ForecaWarningsResponse(
    val warnings: List<ForecaWarning> = emptyList(),
)
