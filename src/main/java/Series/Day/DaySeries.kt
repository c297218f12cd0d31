/*
 * Builds a multi-day weather summary for a run of forecast day indices. The constructor fills data
 * first, because the title, summary, precipitation check and icon all read it, and it sets the
 * icon last from the finished condition list. For weekend coverage it also builds an hourly series
 * across the first two covered days and merges the first and last days' conditions into one. The
 * companion create checks the coverage against the shared daily forecast and returns null instead
 * of throwing. Measurement lookups try the analytics in data first and fall back to scanning each
 * day's cast.
 */
package Series.Day

import Analytics.MeasurementPoint
import Attributes.Time.NaturalTime
import Attributes.Weather.IconPoint
import Cast.Day.DayCast
import Props.Endpoint
import Series.Coverage.DSeriesCoverage
import Series.Coverage.HSeriesCoverage
import Series.ISeries
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Attributes.Time.Timeframe.isOvernight
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Series.Hour.HourSeries
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import libs.Enums.Extrema
import libs.Enums.Fidelity
import libs.Extensions.isInSameWeekAs
import libs.Extensions.secondOrNull

@Serializable
class DaySeries(
    var coverage: DSeriesCoverage,
    var endpoints: Array<Endpoint> = Endpoint.entries.toTypedArray(),
    var timeframes: Array<Timeframe> = Timeframe.all.toTypedArray(),
    val fidelity: Fidelity = Fidelity.LO
): ISeries {
    var data: DSeriesData

    var hseries: HourSeries? = null

    var icon: IconPoint
    var summary: DSeriesSummary

    lateinit var title: NaturalTime

    override val pkind: SimplePKind? get() = data.pkind

    /**
     * Checks each day's cast in order and stops at the first one without a full day series; an
     * empty forecast list gives true.
     */
    val hasFullHourlySeriesForEveryDay: Boolean get () {
        for (cast in data.forecast) {
            if (!cast.hasFullDaySeries) {
                return false
            }
        }
        return true
    }

    init {
        // hseries stays null unless both of the first two covered days have an hourly series; it
        // then runs from the first hour index of the first day to the last hour index of the
        // second.
        if (coverage.isWeekend) {
            // Hourly series spanning from the first to the second covered day
            val d0: DayCast? = forecast.daily.days.firstOrNull{ it.index == coverage.days.first() }
            val s0: HourSeries? = d0?.series
            if (s0 != null) {
                val d1: DayCast? = forecast.daily.days.firstOrNull{ it.index == coverage.days.secondOrNull() }
                val s1: HourSeries? = d1?.series
                if (s1 != null) {
                    hseries = HourSeries(HSeriesCoverage.Hours(s0.data.forecast.first().index, s1.data.forecast.last().index))
                }
            }
        }

        // Must come before setTitle and DSeriesSummary, which both read data.
        this.data = DSeriesData(coverage, endpoints, timeframes, fidelity)
        setTitle()
        summary = DSeriesSummary(coverage, data)

        val conditions: MutableList<Conditional> = data.conditions
        // A precipitation condition is added only when none is listed yet, and only from the first
        // day whose weather has one.
        if (!conditions.any{ it.macro == Macro.PRECIPITATION }) {
            val condition = data.forecast.firstOrNull{ it.weather.isCondition(Macro.PRECIPITATION) }
                ?.weather?.getCondition(Macro.PRECIPITATION)
            if (condition != null) {
                conditions.add(condition)
            }
        }

        // The first covered day stands for morning and the last for evening. Each starts with its
        // day's first weather condition and is replaced by that day's prevalent hourly condition
        // when one exists. If plus gives a combined condition, both originals are removed and the
        // combined one is added once.
        if (coverage.isWeekend) {
            val morning: DayCast = data.forecast.first()
            var morningCondition: Condition = morning.weather.conditions.first()

            val evening: DayCast = data.forecast.last()
            var eveningCondition: Condition = evening.weather.conditions.first()

            morning.series?.data?.prevalent?.condition?.let{
                morningCondition = it
            }
            evening.series?.data?.prevalent?.condition?.let{
                eveningCondition = it
            }
            morningCondition.plus(eveningCondition)?.let {
                conditions.removeAll{ condition -> condition == morningCondition || condition == eveningCondition }
                if (!conditions.contains(it)) {
                    conditions.add(it)
                }
            }
        }

        // hour is the first timeframe that is not overnight, or null if every timeframe is
        // overnight.
        icon = IconPoint(
            conditions = conditions, airs = data.airs, hour = timeframes.firstOrNull { !it.isOvernight() }
        )
    }

    override fun lateinit() {}

    companion object {
        fun create(
            coverage: DSeriesCoverage,
            endpoints: Array<Endpoint> = Endpoint.entries.toTypedArray(),
            timeframes: Array<Timeframe> = Timeframe.all.toTypedArray(),
            fidelity: Fidelity = Fidelity.LO
        ): DaySeries? {
            // Any exception thrown while building the series is caught and turned into a null
            // result.
            try {
                val days: List<DayCast> = Forecast.shared.daily.days
                when {
                    coverage.days.isEmpty() -> return null
                    else -> {
                        val from: Int? = coverage.days.firstOrNull()
                        val to: Int? = coverage.days.lastOrNull()
                        // Example: coverage [5, 6] with 7 daily casts builds a series, [3] is
                        // rejected because from equals to, and [5, 7] is rejected because 7 is not
                        // below 7.
                        return if (from != null && to != null && from != to && to < days.size) {
                            DaySeries(coverage, endpoints, timeframes, fidelity)
                        } else null
                    }
                }
            } catch (e: Exception) {
                return null
            }
        }
    }

    fun setTitle() {
        val weekend: LocalDate? = Forecast.shared.time.weekend
        val nextWeek: LocalDate? = Forecast.shared.time.nextWeek

        // The weekend branch applies only to two-day coverage. It compares the date of the very
        // first daily forecast day with the weekend date and falls through to the checks below
        // when they match.
        if (coverage.days.size == 2 && weekend != null) {
            val cover: LocalDate? = forecast.daily.days.first()?.time?.datetime?.date
            if (cover != weekend) {
                if (nextWeek != null && data.firstDay.isInSameWeekAs(nextWeek)) {
                    title = NaturalTime.NextWeekend
                    return
                }
                title = NaturalTime.Weekend
                return
            }
        }

        if (nextWeek != null && data.firstDay.isInSameWeekAs(nextWeek)) {
            if (data.firstDay == nextWeek) {
                title = NaturalTime.NextWeek()
                return
            } else if (data.firstDay > nextWeek) {
                title = NaturalTime.NextWeek(data.firstDay.dayOfWeek)
            }
            return
        }

        // Fallback range runs from the first covered day to the date of the last covered index.
        title = NaturalTime.Days(
            data.firstDay,
            Forecast.shared.daily.days[coverage.days[coverage.days.size - 1]].time.datetime.date
        )
    }

    /**
     * Pairs each day's value for the endpoint and extrema with that day's time, then picks the
     * smallest or largest by dec. On ties the first day in order wins, and the result is null when
     * no day has a value.
     */
    private fun dayLevelMeasurement(endpoint: Endpoint, extrema: Extrema): MeasurementPoint? =
        data.forecast
            .mapNotNull { cast ->
                cast[endpoint, extrema]?.let { MeasurementPoint(point = it, time = cast.time) }
            }
            .let { points ->
                if (extrema.isMin) points.minByOrNull { it.point.dec } else points.maxByOrNull { it.point.dec }
            }

    fun maxMeasurement(endpoint: Endpoint): MeasurementPoint? =
        data.analytics.max.max(endpoint) ?: dayLevelMeasurement(endpoint, Extrema.MAX)

    fun minMeasurement(endpoint: Endpoint): MeasurementPoint? =
        data.analytics.min.min(endpoint) ?: dayLevelMeasurement(endpoint, Extrema.MIN)

    /**
     * The fallback is the plain day-level extreme, not a noteworthy one.
     */
    fun noteworthyMaxMeasurement(endpoint: Endpoint): MeasurementPoint? =
        data.analytics.max.earliestNoteworthy(endpoint) ?: dayLevelMeasurement(endpoint, Extrema.MAX)

    fun noteworthyMinMeasurement(endpoint: Endpoint): MeasurementPoint? =
        data.analytics.min.earliestNoteworthy(endpoint) ?: dayLevelMeasurement(endpoint, Extrema.MIN)
}
