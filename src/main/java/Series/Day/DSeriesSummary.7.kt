package Series.Day

import Attributes.Air.AirWeekCounter
import Series.Coverage.DSeriesCoverage
import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import kotlinx.serialization.Serializable
import libs.Extensions.isMany
import varStrings.adjective
import varStrings.localizationProvider
import varStrings.trimPeriod

/**
 * The flags are primary-constructor properties, so prevalentSummary setting them also changes
 * equals, hashCode and the serialized form.
 */
@Serializable
data class DSeriesSummary(
    private val coverage: DSeriesCoverage,
    private val data: DSeriesData,
    private var isMoistureReferencedInSummary: Boolean = false,
    private var isMovementReferencedInSummary: Boolean = false
) {

    // Picks the highest-priority noteworthy moisture and movement conditions
    // of the day and adds their adjectives to the summary sentence.
    private fun prevalentSummary(condition: String): String {
        val airConditions: MutableList<AirWeekCounter> = data.airCounter.filter { airWeekCounter ->
            airWeekCounter.totalOccurrence >= Occurrence.MAINLY
                    && airWeekCounter.air.isNoteworthy()
        }.toMutableList()

        // On equal priority, maxByOrNull keeps the first matching entry in airCounter order.
        val mostPredominantMoisture = airConditions.filter { airWeekCounter ->
            airWeekCounter.air is Air.Moisture
        }.maxByOrNull { it.air.priority }

        val mostPredominantMovement = airConditions.filter { airWeekCounter ->
            airWeekCounter.air is Air.Movement
        }.maxByOrNull { it.air.priority }

        // The list is reused to hold at most two entries: moisture first, then movement.
        airConditions.clear()

        if (mostPredominantMoisture != null) airConditions.add(mostPredominantMoisture)
        if (mostPredominantMovement != null) airConditions.add(mostPredominantMovement)

        if (airConditions.isNotEmpty()) {
            if (airConditions.size.isMany) {
                isMoistureReferencedInSummary = true
                isMovementReferencedInSummary = true

                // With two entries, first() is the moisture and last() the movement, following the
                // insertion order above.
                return localizationProvider.getString(
                    "conditions_treble",
                    condition,
                    airConditions.first().air.adjective,
                    airConditions.last().air.adjective
                ).trimPeriod()
            } else {
                if (airConditions.first().air is Air.Movement) {
                    isMovementReferencedInSummary = true
                } else {
                    isMoistureReferencedInSummary = true
                }

                return localizationProvider.getString(
                    "conditions_double",
                    condition,
                    airConditions.first().air.adjective
                ).trimPeriod()
            }
        }
        // With no qualifying condition, both flags stay unchanged.
        return condition.trimPeriod()
    }
}
