package zenletia.zenletia.Cast

import Cast.Alert.AlertsCast
import Cast.ForecastAlignment
import Cast.Hour.HourlyCast
import Cast.Minute.CurrentlyCast
import Cast.Minute.MinutelyCast
import Cast.Time.TimeCast

import Props.Points.TimeZonePoint

import Series.Coverage.HSeriesCoverage

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Series.Hour.HourSeries

import kotlinx.serialization.Serializable

import libs.Enums.Fidelity

import networking.sources.Source

/**
 * The shown forecast, as [Forecast.shared].
 */
val forecast: Forecast
    get() = Forecast.shared

/**
 * Everything one source says about a place: the current conditions, the next hour by minute, the
 * hours, the days and the alerts. A source's decoder fills it in; [lateinit] then links its parts.
 */
@Serializable
class Forecast(var source: Source) {
    var time: TimeCast = TimeCast(TimeZonePoint())
    var currently: CurrentlyCast = CurrentlyCast()
    var minutely: MinutelyCast = MinutelyCast()
    var hourly: HourlyCast = HourlyCast()
    var daily: DailyCast = DailyCast()
    var alerts: AlertsCast = AlertsCast()

    /**
     * Each day's part of the day as a series of its hours, for the days that have two hours or
     * more of it.
     */
    var mornings: List<HourSeries> = listOf()
    var afternoons: List<HourSeries> = listOf()
    var daytime: List<HourSeries> = listOf()
    var nighttime: List<HourSeries> = listOf()

    /**
     * The series of each day's hours, by day index; null for a day without one.
     */
    val series: List<HourSeries?>
        get() = daily.days.map { it.series }

    /**
     * Links the parts once a decoder has filled them in: the times, the hours (with their minutes)
     * divided into days, the days' series and the minutes. The parts read the forecast through
     * [shared], so this forecast must be the shared one. False, with nothing done, when it lacks
     * what the times need: the current time, two days and two hours; false too when the first two
     * days lack a sunrise or sunset that the times read.
     */
    fun lateinit(fidelity: Fidelity = Fidelity.HI): Boolean {
        if (!currently.isTimeKnown || daily.days.size < 2 || hourly.hours.size < 2) return false

        try {
            time.lateinit()
        } catch (e: UninitializedPropertyAccessException) {
            return false
        }
        hourly.lateinit(minutely)
        daily.lateinit(fidelity)
        mornings = seriesOf(fidelity, Timeframe.MORNING)
        afternoons = seriesOf(fidelity, Timeframe.AFTERNOON)
        daytime = seriesOf(fidelity, Timeframe.MORNING, Timeframe.AFTERNOON)
        nighttime = seriesOf(fidelity, Timeframe.EVENING, Timeframe.NIGHT)
        if (currently.hasWeather()) currently.lateinit()
        minutely.lateinit()

        return true
    }

    /**
     * For each day, the series of its hours that fall in [timeframes].
     */
    private fun seriesOf(fidelity: Fidelity, vararg timeframes: Timeframe): List<HourSeries> {
        return hourly.hours
            .filter { it.time.macro.timeframe in timeframes }
            .groupBy { it.time.day }
            .mapNotNull { (_, hours) ->
                HourSeries.create(
                    HSeriesCoverage.Hours(hours.first().index, hours.last().index, timeframes.toList()),
                    timeframes = arrayOf(*timeframes),
                    fidelity = fidelity
                )
            }
    }

    companion object {
        /**
         * The shown forecast; an empty one from the default source until one is decoded.
         */
        var shared: Forecast = Forecast(Source.MET_NORWAY)

        /**
         * Compares the shown forecast with the one decoded from a second source.
         */
        val alignment: ForecastAlignment.Companion
            get() = ForecastAlignment
    }
}
