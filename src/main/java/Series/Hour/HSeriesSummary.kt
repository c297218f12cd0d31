package Series.Hour

import Cast.Day.DayCast
import Props.Endpoint
import Series.Coverage.HSeriesCoverage
import Series.Hour.Data.HSeriesData
import Series.LongString
import Series.ShortString
import kotlinx.serialization.Serializable
import libs.Enums.StringDivider
import varStrings.adjective
import varStrings.combine
import varStrings.formatTime
import varStrings.localizationProvider
import varStrings.makeSentence
import varStrings.value_label
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Macro

/**
 * The text of an hour series: the prevailing condition ("throughout" when every hour has it), the
 * other noteworthy conditions with the hour they begin, and the airs that hold.
 */
@Serializable
class HSeriesSummary(val coverage: HSeriesCoverage, val data: HSeriesData) {
    val long: LongString = LongString()
    val short: ShortString = ShortString()

    val shorts: MutableList<String> get() = short.substrings
    val substrings: MutableList<String> get() = long.substrings

    init {
        if (data.isPrevalentConditionKnown) {
            val prevalent = data.prevalent
            val label = prevalent.condition.fullyDescriptiveLabel
            // A condition of every hour holds "throughout"; otherwise its label alone names it.
            substrings.add(
                if (Occurrence.get(prevalent.numHours, data.forecast.size) == Occurrence.ALL) localizationProvider.getString("shortened_condition_constant", label)
                else label
            )
            shorts.add(label)
        }
        data.noteworthy?.forEach { condition ->
            data.details(condition)?.let { details ->
                substrings.add(localizationProvider.getString("condition_single", condition.fullyDescriptiveLabel, details.firstHour.datetime.formatTime()))
                if (shorts.isEmpty()) shorts.add(condition.fullyDescriptiveLabel)
                else shorts[0] = shorts[0].combine(condition.fullyDescriptiveLabel, StringDivider.COMMA)
            }
        }
        data.airs.forEach { air ->
            long.addendum.add(localizationProvider.getString("condition_additional", air.adjective).makeSentence())
        }
        for (index in substrings.indices) substrings[index] = substrings[index].makeSentence()
    }

    /**
     * Adds the day's precipitation total to the addendum when some hour of the series is wet.
     */
    fun ptotal(day: DayCast) {
        if (data.forecast.none { it.weather.isCondition(Macro.PRECIPITATION) }) return
        day.precipAccumulation?.let { total ->
            long.addendum.add(Endpoint.PRECIP_ACCUMULATION.value_label(total, data.pkind).makeSentence())
        }
    }
}
