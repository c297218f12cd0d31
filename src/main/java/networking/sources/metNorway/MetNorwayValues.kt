package networking.sources.metNorway

import kotlinx.datetime.Instant
import kotlin.time.Duration.Companion.hours

import networking.sources.validPrecipitationValue

/**
 * Gives null for null, NaN, infinite or negative input; zero is kept.
 */
fun validMetNorwayPrecipitationValue(value: Double?): Double? = value.validPrecipitationValue()

/**
 * Sums the [periodHours]-long amounts that tile [dayStart, dayEnd) exactly: a row must start at
 * dayStart, then one at each following period start, the last period ending at dayEnd, each with a
 * valid amount. Rows off that chain are ignored. A missing slot, an invalid amount or a day that
 * is not a whole number of periods gives null.
 */
fun completeMetNorwayPrecipitationPartition(
    rows: List<Pair<Instant, Double?>>,
    dayStart: Instant,
    dayEnd: Instant,
    periodHours: Int,
): Double? {
    if (periodHours <= 0 || dayEnd <= dayStart) return null
    val period = periodHours.hours
    val amounts = rows.toMap()
    var slot = dayStart
    var total = 0.0
    while (slot < dayEnd) {
        if (slot !in amounts) return null
        total += validMetNorwayPrecipitationValue(amounts[slot]) ?: return null
        slot += period
    }
    return if (slot == dayEnd) total else null
}
