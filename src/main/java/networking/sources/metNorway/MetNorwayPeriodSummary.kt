package networking.sources.metNorway

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The weather symbol of a period, such as "heavyrainshowers_day". */
@Serializable
data class MetNorwayPeriodSummary(
    @SerialName("symbol_code") val symbolCode: String? = null,
)
