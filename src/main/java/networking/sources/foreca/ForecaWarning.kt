/*
 * Holds one weather warning: type, significance and validity bounds are required, while the other
 * fields default to null or an empty description list.
 */
package networking.sources.foreca

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, keys absent from the input take these defaults; validFrom and
 * validUntil stay raw strings.
 */
@Serializable
internal data class ForecaWarning(
    val type: String,
    val significance: SignificanceCode,
    val attribution: String? = null,
    val attributionUrl: String? = null,
    val validFrom: String,
    val validUntil: String,
    val description: List<WarningDescription> = emptyList(),
    val link: String? = null,
    val sent: String? = null,
    val name: String? = null,
    val significanceDescription: String? = null
)
