/*
 * One minute's decoded Foreca precipitation: its time text and an optional rate that defaults to
 * null.
 */
package networking.sources.foreca

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ForecaMinutePrecip(
    @SerialName("time")
    val timeIsoOffset: String,
    @SerialName("precipRate")
    val precipRateMmPerHr: Double? = null,
)
