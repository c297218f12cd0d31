package networking.sources.metNorway

import kotlinx.serialization.Serializable

/** A period starting at the row's time: its symbol summary and its amounts. */
@Serializable
data class MetNorwayPeriod(
    val summary: MetNorwayPeriodSummary? = null,
    val details: MetNorwayPeriodDetails? = null,
)
