/*
 * Folds per-minute forecasts into one hourly forecast and compares an hour with its neighbours in
 * the shared hourly list. applyMinutelyData runs in a fixed order. It copies a precipitation kind
 * onto wet minutes, then lifts peak values from the minutes when only they show precipitation,
 * then fills missing accumulations from the minute sums, and calls setPoints last. The comparison
 * and trajectory methods look up neighbours in Forecast.shared.hourly.hours by index, so they
 * assume index is this hour's position in that list. A missing neighbour yields false or FLAT
 * rather than an error.
 */
package Cast.Hour

import Analytics.Pattern.Trajectory

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity

import Cast.BaseHourCast
import Cast.Minute.MinuteCast

import Props.Endpoint

import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.settings

import dependencies.current
import dependencies.endpointController

import kotlinx.serialization.Serializable

import libs.Enums.Duration
import libs.Extensions.clean

import kotlinx.datetime.LocalDateTime

private const val MINUTES_IN_COMPLETE_HOUR = 60

/**
 * Minute numbers 0 to 59. With the size check of 60, set equality means each minute appears
 * exactly once, with no duplicates.
 */
private val COMPLETE_MINUTE_NUMBERS = (0 until MINUTES_IN_COMPLETE_HOUR).toSet()

/**
 * True only when hourStart sits exactly on the hour and the 60 starts are whole minutes of that
 * same date and hour. For example, 59 starts fails the size test, and 60 starts with minute 5
 * twice and minute 17 absent fails the set test.
 */
fun hasCompleteMinuteStarts(
    starts: List<LocalDateTime>,
    hourStart: LocalDateTime
): Boolean = starts.size == MINUTES_IN_COMPLETE_HOUR
        && hourStart.minute == 0
        && hourStart.second == 0
        && hourStart.nanosecond == 0
        && starts.all { time ->
    time.date == hourStart.date && time.hour == hourStart.hour && time.second == 0 && time.nanosecond == 0
}
        && starts.map { it.minute }.toSet() == COMPLETE_MINUTE_NUMBERS

@Serializable
class HourCast : BaseHourCast() {
    /**
     * Served by get for Endpoint.OZONE instead of by the base class.
     */
    var ozone: Point? = null

    override fun lateinit() = super.lateinit()

    /**
     * The neighbour hours searched for a kind come from the shared hourly list after index. If no
     * hour from this one onward has precipitation, the minutes keep the kinds they had. setPoints
     * runs only after every field here has been updated.
     */
    internal fun applyMinutelyData(minutes: List<MinuteCast>) {
        // The sources give wet minutes no kind: each takes that of the hour it falls in or, where
        // that hour is dry of its own, of the next hour that has precipitation.
        (listOf(this) + Forecast.shared.hourly.hours.drop(index + 1)).firstNotNullOfOrNull { hour ->
            hour.weather.conditions.firstNotNullOfOrNull { it.precipitation }
        }?.let { hourly ->
            minutes.filter { it.hasWeather() }.forEach { minute -> minute.weather.conditions.forEach { it.precipitation?.kind = hourly.kind } }
        }
        // When the minutes show precipitation the hour lacks, adopt the peak minute probability and intensity.

        val forecastAccumulates = minutes.any { it.hasWeather() && it.weather.isCondition(Macro.PRECIPITATION) }

        // An hour whose own weather already shows precipitation keeps its own probability,
        // intensity and weather.
        if (forecastAccumulates && !weather.isCondition(Macro.PRECIPITATION)) {
            val probabilities = minutes.mapNotNull { it.precipProbability }

            if (probabilities.isNotEmpty()) {
                // maxBy compares dec and keeps the first of any tied values.
                precipProbability = probabilities.maxBy { it.dec }
            }

            val intensities = minutes.mapNotNull { it.precipIntensity }

            if (intensities.isNotEmpty()) {
                precipIntensity = intensities.maxBy { it.dec }
                // Finds the earliest minute whose intensity equals the chosen peak, so that its
                // weather can stand for the hour.
                val minuteWithIntensity = minutes.firstOrNull { it.precipIntensity == precipIntensity }

                if (minuteWithIntensity != null) {
                    // The hour takes the peak minute's weather but keeps its own airs.
                    val originalWeather = weather
                    weather = minuteWithIntensity.weather
                    weather.airs = originalWeather.airs
                }
            }
        }

        deriveHourlyAccumulationsFromMinutes(minutes)
        setPoints()
    }

    private fun deriveHourlyAccumulationsFromMinutes(minutes: List<MinuteCast>) {
        // Do not manufacture an hourly amount from partial minute data. A hole in minutely coverage must remain missing instead of turning into a fabricated 0.0-valued accumulation.
        val minuteStarts = minutes.map { it.time.datetime }

        // On incomplete coverage both accumulations stay as they were, which may be null.
        if (!hasCompleteMinuteStarts(minuteStarts, time.datetime)) { return }

        // Only missing values are derived, so an hourly amount already present is never
        // overwritten.
        if (liquidEquivalentPrecipAccumulation == null) {
            liquidEquivalentPrecipAccumulation = summedMinuteAccumulation(
                minutes = minutes,
                basis = PQuantity.LIQUID_EQUIVALENT,
            )
        }

        if (snowAccumulation == null) {
            snowAccumulation = summedMinuteAccumulation(
                minutes = minutes,
                basis = PQuantity.SNOW_DEPTH,
            )
        }
    }

    /**
     * Because map is inline, the return null inside its lambda ends the whole function. One minute
     * with a missing volume, or with a mismatched quantity, metric or interval, therefore gives
     * null. For example, 60 minutes of 0.1 each sum to 6.0, labelled with an HOUR interval and the
     * unit from settings.unitVolume.
     */
    private fun summedMinuteAccumulation(minutes: List<MinuteCast>, basis: PQuantity): VolumePoint? {
        val contributions = minutes.map { minute ->
            val volume = when (basis) {
                PQuantity.LIQUID_EQUIVALENT -> minute.liquidEquivalentPrecipAccumulation
                PQuantity.SNOW_DEPTH -> minute.snowAccumulation
            } as? VolumePoint ?: return null

            if (volume.type.quantity != basis ||
                volume.type.metric != PMetric.ACCUMULATION ||
                volume.type.interval != Duration.MINUTE
            ) { return null }

            volume
        }

        return VolumePoint(
            Endpoint.PRECIP_ACCUMULATION,
            contributions.sumOf { it.dec },
            Unit.VolumeUnit(settings.unitVolume.value),
            VolumeType(
                quantity = basis,
                metric = PMetric.ACCUMULATION,
                interval = Duration.HOUR,
            )
        )
    }

    /**
     * Equals index, the position in the hourly list.
     */
    val hoursFromNow: Int
        get() {
            return index
        }

    override operator fun get(point: Endpoint?): Point? {
        // A null argument falls back to the endpoint currently selected in endpointController.
        val endpoint = point ?: endpointController.current

        return when (endpoint) {
            Endpoint.OZONE -> ozone
            else -> super.get(endpoint)
        }
    }

    /**
     * Compares only the first condition of each hour. It is false at index 0 or when either hour
     * has no conditions.
     */
    override fun isSameConditionAsPrevious(): Boolean {
        val prevForecast = Forecast.shared.hourly.hours.getOrNull(index - 1)

        if (prevForecast != null) {
            val prevCon = prevForecast.weather.conditions.firstOrNull()
            val currentCon = weather.conditions.firstOrNull()

            if (prevCon != null && currentCon != null) {
                return prevCon == currentCon
            }
        }

        return false
    }

    /**
     * Like isSameConditionAsPrevious, but it matches on descriptiveMicro instead of
     * whole-condition equality.
     */
    override fun isSameIconAsPrevious(): Boolean {
        val prevForecast = Forecast.shared.hourly.hours.getOrNull(index - 1)

        if (prevForecast != null) {
            val prevCon = prevForecast.weather.conditions.firstOrNull()
            val currentCon = weather.conditions.firstOrNull()

            if (prevCon != null && currentCon != null) {
                return prevCon.descriptiveMicro == currentCon.descriptiveMicro
            }
        }

        return false
    }

    /**
     * There are three modes. Floating comparison uses dec formatted by clean(true); other numeric
     * comparison uses str; otherwise abbreviatedSummary is used. A null on either side gives
     * false, even when both are null.
     */
    override fun isSameValueAsPrevious(endpoint: Endpoint, compareNumericValues: Boolean, isFloatingComparison: Boolean): Boolean {
        val prevForecast = Forecast.shared.hourly.hours.getOrNull(index - 1)

        if (prevForecast != null) {
            val prevVal: String?
            val currentVal: String?

            if (compareNumericValues) {
                if (isFloatingComparison) {
                    prevVal = prevForecast[endpoint]?.dec?.clean(true)
                    currentVal = this[endpoint]?.dec?.clean(true)
                }
                else {
                    prevVal = prevForecast[endpoint]?.str
                    currentVal = this[endpoint]?.str
                }
            }
            else {
                prevVal = prevForecast.abbreviatedSummary(endpoint)
                currentVal = abbreviatedSummary(endpoint)
            }

            if (prevVal != null && currentVal != null) {
                return prevVal == currentVal
            }
        }

        return false
    }

    /**
     * Compares shortSummary and gives false only when there is no previous hour.
     */
    override fun isSameWeatherAsPrevious(): Boolean {
        val prevForecast = Forecast.shared.hourly.hours.getOrNull(index - 1)

        if (prevForecast != null) {
            return prevForecast.shortSummary == this.shortSummary
        }

        return false
    }

    /**
     * Reads the change from the previous hour to this one. For example, 12 then 15 gives UPWARDS.
     * A missing hour or value gives FLAT.
     */
    fun trajectoryFromPrevious(endpoint: Endpoint): Trajectory {
        val prevForecast = Forecast.shared.hourly.hours.getOrNull(index - 1)

        if (prevForecast != null) {
            val prevVal = prevForecast[endpoint]?.dec
            val currentVal = this[endpoint]?.dec

            if (prevVal != null && currentVal != null) {
                return when {
                    prevVal > currentVal -> Trajectory.DOWNWARDS
                    prevVal < currentVal -> Trajectory.UPWARDS
                    else -> Trajectory.FLAT
                }
            }
        }

        return Trajectory.FLAT
    }

    /**
     * Reads the change from this hour to the next. For example, 15 then 10 gives DOWNWARDS. A
     * missing hour or value gives FLAT, the same as equal values.
     */
    fun trajectoryToNext(endpoint: Endpoint): Trajectory {
        val nextForecast = Forecast.shared.hourly.hours.getOrNull(index + 1)

        if (nextForecast != null) {
            val nextVal = nextForecast[endpoint]?.dec
            val currentVal = this[endpoint]?.dec

            if (nextVal != null && currentVal != null) {
                return when {
                    nextVal > currentVal -> Trajectory.UPWARDS
                    nextVal < currentVal -> Trajectory.DOWNWARDS
                    else -> Trajectory.FLAT
                }
            }
        }

        return Trajectory.FLAT
    }
}
