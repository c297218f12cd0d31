/*
 * Describes which part of an hourly series is covered, as a whole day by index, an inclusive hour
 * range, or the next N hours, each with its own timeframe list. The base class derives the count,
 * hour indices and day index by matching on the concrete shape. Companion helpers build day
 * coverages, and the today and tomorrow properties take their timeframes from the shared daily
 * forecast.
 */
package Series.Coverage

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.Forecast
import kotlinx.serialization.Serializable

@Serializable
sealed class HSeriesCoverage : Coverage {
    override val count: Int
        get() = when (this) {
            is Day -> 1
            is Hours -> lastIndex - firstIndex + 1
            is Next -> length
        }

    /**
     * Only Day has a day index; Hours and Next give null.
     */
    val day
        get() = if (this is Day) {
            dindex
        } else null

    val hours
        get() = when (this) {
            is Day -> 0 .. 23
            is Hours -> firstIndex .. lastIndex
            is Next -> 0 until length
        }.toList()

    override val timeframes
        get() = when (this) {
            is Day -> timeframes
            is Hours -> timeframes
            is Next -> timeframes
        }

    @Serializable
    class Day(val dindex: Int, override val timeframes: List<Timeframe> = Timeframe.values().toList()) : HSeriesCoverage()

    @Serializable
    class Hours(val firstIndex: Int, val lastIndex: Int, override val timeframes: List<Timeframe> = Timeframe.values().toList()) : HSeriesCoverage()

    @Serializable
    class Next(val length: Int, override val timeframes: List<Timeframe> = Timeframe.values().toList()) : HSeriesCoverage()

    companion object {
        fun inDays(dindex: Int, vararg timeframes: Timeframe) = Day(dindex, timeframes.toList())

        val today: HSeriesCoverage
            get() = Day(
                0,
                Forecast.shared.daily.today.timeframes
            )

        fun today(vararg timeframes: Timeframe) = Day(0, timeframes.toList())

        /**
         * Takes timeframes from the entry one past indexOfFirstDay in the shared days list, while
         * the coverage itself uses index 1.
         */
        val tomorrow: HSeriesCoverage
            get() = Day(
                1,
                Forecast.shared.daily.days[Forecast.shared.daily.indexOfFirstDay + 1].timeframes
            )

        fun tomorrow(vararg timeframes: Timeframe) = Day(1, timeframes.toList())
    }
}
