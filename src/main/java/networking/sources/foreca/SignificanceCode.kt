package networking.sources.foreca

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How significant a Foreca warning is, from a minor nuisance to an extreme danger. */
@Serializable
enum class SignificanceCode {
    @SerialName("minor") MINOR,
    @SerialName("moderate") MODERATE,
    @SerialName("severe") SEVERE,
    @SerialName("extreme") EXTREME,
}
