/*
 * Builds an hourly weather series for a coverage window from the shared forecast. The constructor
 * derives data, title, summary and a first icon. lateinit then rebuilds the condition list and may
 * replace that icon. Because the icon is built from data.conditions, init removes precipitation
 * before building it, and lateinit reads the conditions init left behind before replacing them.
 * For windows shorter than 24 hours, minutely data and daylight hours decide which precipitation
 * and which icon are shown.
 */
package zenletia.zenletia.Series.Hour

import Attributes.Time.NaturalTime
import Attributes.Weather.IconPoint

import Cast.Hour.HourCast

import Props.Endpoint

import Series.Coverage.HSeriesCoverage
import Series.Hour.Data.HSeriesData
import Series.Hour.HSeriesSummary
import Series.ISeries

import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Cast.forecast

import libs.Enums.Fidelity

import kotlinx.serialization.Serializable

@Serializable
class HourSeries(val coverage: HSeriesCoverage,
                 val endpoints: Array<Endpoint> = Endpoint.entries.toTypedArray(),
                 val timeframes: Array<Timeframe> = Timeframe.all.toTypedArray(),
                 val fidelity: Fidelity = Fidelity.LO): ISeries {
    var data: HSeriesData
    var icon: IconPoint
    var summary: HSeriesSummary
    var title: NaturalTime

    init {
        // data is built first because the title, summary and icon all read from it.
        data = HSeriesData(coverage, endpoints, fidelity)
        val last: HourCast? = data.forecast.lastOrNull()
        val date = last?.time?.datetime ?: data.firstHour //if forecast is empty, use first hour
        // The title spans from the first covered hour to the time of the last forecast hour.
        title = NaturalTime.Hours(data.firstHour, date)
        summary = HSeriesSummary(coverage, data)

        //Daily data available?
        coverage.day?.let { day ->
            forecast.daily.days.getOrNull(day)?.let { cast ->
                summary.ptotal(cast)
            }
        }

        //Drop precipitation conditions when minutely data shows the precipitation has already ended
        if (coverage is HSeriesCoverage.Hours && coverage.hours.size < 24) {
            // precipEnd is the last minutely entry, so it marks the end of the minutely window,
            // not the end of precipitation.
            val precipEnd = forecast.minutely.minutes.lastOrNull()
            // precipStart is the latest minute with known weather that reports precipitation.
            val precipStart = forecast.minutely.minutes.findLast { it.isWeatherKnown && (it.weather.isCondition(Macro.PRECIPITATION)) }
            // Acts only when precipitation was seen at or before the first forecast hour and the
            // minutely window reaches past it. For example, precipitation at hour 8, a first
            // forecast hour of 9 and minutely data ending at hour 10 pass this check.
            if (precipEnd != null && precipStart != null && precipStart.time.hr <= data.forecast.first().time.hr && precipEnd.time.hr > data.forecast.first().time.hr) {
                // Precipitation is kept if any forecast hour after the minutely window still
                // reports it.
                val required = data.forecast.any { it.weather.isCondition(Macro.PRECIPITATION) && it.time.datetime > precipEnd.time.datetime }
                if (!required) data.conditions.removeAll { it.macro == Macro.PRECIPITATION }
            }
        }

        // The icon is built after the pruning so it reflects it, and hour is null when no
        // prevalent condition is known.
        icon = IconPoint(
            conditions = data.conditions,
            airs = data.airs,
            hour = if (data.isPrevalentConditionKnown) data.prevalent.firstTimeframe else null
        )
    }

    override fun lateinit() {
        // This holds the list from init, because data.conditions is given a new list below and the
        // later checks compare against the old conditions.
        val conditions = data.conditions

        //Add prevalent condition
        data.conditions = mutableListOf<Condition>(data.prevalent.condition)
        data.noteworthy?.let { noteworthy ->
            for (condition in noteworthy) {
                data.conditions.add(condition)
            }
        }
        // A boolean sort key in descending order puts precipitation first, and the stable sort
        // keeps the other conditions in their order.
        data.conditions = data.conditions.sortedByDescending { it.macro == Macro.PRECIPITATION }.toMutableList()

        //Fix prevalent condition / icon conflicts
        if (conditions.any { it.macro == Macro.PRECIPITATION } && data.prevalent.condition !is Precipitation) {
            //prevalent condition is Clear but the previous conditions hold no clear one
            if (data.prevalent.condition is Clear && conditions.none { it.macro == Macro.CLEAR }) {
                // The clear prevalent condition is appended to the old list, which becomes
                // data.conditions again, so the earlier precipitation stays. When the old list had
                // no precipitation, or the prevalent condition is precipitation, the icon is
                // instead rebuilt from the new list unless its name contains sleet or hail.
                conditions.add(data.prevalent.condition)
                data.conditions = conditions
                icon = IconPoint(
                    conditions = data.conditions,
                    airs = data.airs,
                    hour = data.prevalent.firstTimeframe
                )
            }
        } else if (listOf("sleet", "hail").none { it in icon.x }) {
            //sleet and hail icons are kept as they are
            icon = IconPoint(
                conditions = data.conditions,
                airs = data.airs,
                hour = data.prevalent.firstTimeframe
            )

        }

        //Override icon with the most common daylight condition
        var condition: Condition? = null
        val lights = data.forecast.filter { it.time.macro.visualTimeframe == Timeframe.LIGHT }
        // The override needs a window under 24 hours with at least three daylight hours.
        if (coverage is HSeriesCoverage.Hours && coverage.hours.size < 24 && lights.size >= 3) {
            // Picks the most frequent macro among daylight hours. A tie, such as two CLEAR and two
            // PRECIPITATION hours, goes to the Macro that compares greater.
            val prevalentMacro = lights
                .groupingBy { it.weather.macro }
                .eachCount()
                .maxWithOrNull(
                    compareBy<Map.Entry<Macro, Int>> { it.value }
                        .thenBy { it.key }
                )?.key
            // Among all daylight conditions with that macro, the largest group sharing an icon
            // wins, with ties going to the greater icon. The first condition of that group is
            // used.
            condition = lights
                .flatMap { it.weather.conditions }
                .filter { it.macro == prevalentMacro }
                .groupBy { it.icon }
                .maxWithOrNull(compareBy<Map.Entry<String?, List<Condition>>> { it.value.size }
                    .thenBy { it.key })
                ?.value
                ?.first()

            val prevalentCondition = data.prevalent.condition
            if (condition != null && condition.macro != prevalentCondition.macro) {
                // If the sum is null, the icon stays as set above.
                val overridingCondition = condition + prevalentCondition
                overridingCondition?.let {
                    val iconCondition = IconPoint(
                        conditions = listOf(it),
                        airs = data.airs,
                        hour = Timeframe.LIGHT
                    )

                    // These come from the old list, including a condition appended above.
                    val precipitations = conditions.filterIsInstance<Precipitation>()
                    if (precipitations.isNotEmpty()) {
                        val iconPrecipitations = IconPoint(
                            conditions = listOf(it) + precipitations,
                            airs = data.airs,
                            hour = Timeframe.LIGHT
                        )
                        // If precipitation does not change the icon name, the previous icon is
                        // kept rather than iconCondition.
                        if (iconPrecipitations.x != iconCondition.x) {
                            icon = iconPrecipitations
                        }
                    } else {
                        icon = iconCondition
                    }
                }


            }
        }
    }

    override val pkind: SimplePKind
        get() = data.pkind

    companion object {
        /**
         * Returns null instead of throwing when the coverage does not fit the hourly forecast.
         */
        fun create(coverage: HSeriesCoverage,
                   endpoints: Array<Endpoint> = Endpoint.entries.toTypedArray(),
                   timeframes: Array<Timeframe> = Timeframe.all.toTypedArray(),
                   fidelity: Fidelity = Fidelity.LO): HourSeries? {
            try {
                val hours = Forecast.shared.hourly.hours
                if (coverage.hours.isEmpty()) return null
                val min = coverage.hours.firstOrNull()
                val max = coverage.hours.lastOrNull()
                // The first and last hours must differ, and the last index must fall inside the
                // hourly forecast. Hours 3..5 with 48 entries build a series, while a lone hour 5
                // or a last index of 48 return null.
                if (min != null && max != null && min != max && max < hours.size) {
                    return HourSeries(coverage, endpoints, timeframes, fidelity)
                } else return null
            } catch (e: Exception) {
                // Any exception during the checks or construction also gives null.
                return null
            }
        }
    }
}
