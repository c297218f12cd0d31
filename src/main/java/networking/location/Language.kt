/*
 * Serializable language record with name, two ISO codes, via and defaulted.
 */
package networking.location

import kotlinx.serialization.Serializable

@Serializable
data class Language (
    val name: String,
    val iso6391: String,
    val iso6393: String,
    val via: String,
    val defaulted: Boolean,
)
