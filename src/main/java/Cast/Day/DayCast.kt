package Cast.Day

import Props.Endpoint

import Series.Coverage.HSeriesCoverage

import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Series.Hour.HourSeries

import dependencies.current
import dependencies.endpointController

import kotlinx.datetime.daysUntil
import kotlinx.serialization.Serializable

import libs.Enums.Extrema
import libs.Enums.Fidelity

/**
 * One day of the forecast: its extremes and their times, sun and moon, and the series of its
 * hours once the hourly forecast is divided into days.
 */
@Serializable
class DayCast : BaseCast() {
    var series: HourSeries? = null

    lateinit var sunrise: TimePoint
    lateinit var sunset: TimePoint
    var moonrise: TimePoint? = null
    var moonset: TimePoint? = null
    var temperatureDayMaxTime: TimePoint? = null
    var temperatureNightMinTime: TimePoint? = null
    var apparentTemperatureDayMaxTime: TimePoint? = null
    var apparentTemperatureNightMinTime: TimePoint? = null
    var precipIntensityMaxTime: TimePoint? = null
    var uvIndexTime: TimePoint? = null
    var windGustTime: TimePoint? = null

    var temperatureMax: Point? = null
    var temperatureMin: Point? = null
    var temperatureDayMax: Point? = null
    var temperatureNightMin: Point? = null
    var apparentTemperatureMax: Point? = null
    var apparentTemperatureMin: Point? = null
    var apparentTemperatureDayMax: Point? = null
    var apparentTemperatureNightMin: Point? = null
    var precipIntensityMax: Point? = null
    var cloudCover: Point? = null
    var dewPoint: Point? = null
    var humidity: Point? = null
    var pressure: Point? = null
    var uvIndex: Point? = null
    var visibility: Point? = null
    var windSpeed: Point? = null
    var windGust: Point? = null
    var windBearing: Point? = null
    var moonPhase: Point? = null

    /**
     * The kind the source gives for the whole day; null when it gives none.
     */
    var precipKind: SimplePKind? = null

    /**
     * UNDETERMINED until a series of days places the day in its week.
     */
    var weekframe: Weekframe = Weekframe.UNDETERMINED

    /**
     * The first and last positions of the day's hours in the hourly forecast; -1 until the hourly
     * forecast is divided into days.
     */
    var firstHourIndex = -1
    var lastHourIndex = -1

    /**
     * 0 for the forecast's today, 1 for tomorrow.
     */
    val daysFromToday: Int
        get() = forecast.time.today.daysUntil(time.datetime.date)

    /**
     * True when the day's series holds all of its 24 hours.
     */
    val hasFullDaySeries: Boolean
        get() = series?.data?.forecast?.size == 24

    /**
     * The parts of the day its hours reach, in the order they come; every part when the day has no
     * hours, so today lists only the parts still ahead.
     */
    val timeframes: List<Timeframe>
        get() {
            if (firstHourIndex < 0) return Timeframe.all

            val hourTimeframes = forecast.hourly.hours
                .subList(firstHourIndex, lastHourIndex + 1)
                .map { it.time.macro.timeframe }

            return Timeframe.all.filter { it in hourTimeframes }.ifEmpty { Timeframe.all }
        }

    override val pkind: SimplePKind?
        get() = precipKind ?: super.pkind

    fun setHourIndices(firstHourIndex: Int, lastHourIndex: Int) {
        this.firstHourIndex = firstHourIndex
        this.lastHourIndex = lastHourIndex
    }

    /**
     * Builds the series of the day's hours; it stays null when the day has fewer than two hours, or
     * when the hourly forecast ends before the day does.
     */
    fun setSeries(fidelity: Fidelity) {
        series = HourSeries.create(HSeriesCoverage.Day(index), fidelity = fidelity)?.takeIf {
            it.data.forecast.size > 1 && (it.data.forecast.last().time.hr == 23 || it.data.forecast.last() !== forecast.hourly.hours.last())
        }
    }

    // A null endpoint falls back to the currently selected one. Temperatures give the day's maximum.
    override operator fun get(point: Endpoint?): Point? {
        return when (val endpoint = point ?: endpointController.current) {
            Endpoint.TEMPERATURE -> temperatureMax ?: temperatureDayMax
            Endpoint.APPARENT_TEMPERATURE -> apparentTemperatureMax ?: apparentTemperatureDayMax
            Endpoint.DEW_POINT -> dewPoint
            Endpoint.HUMIDITY -> humidity
            Endpoint.PRESSURE -> pressure
            Endpoint.CLOUD_COVER -> cloudCover
            Endpoint.UV_INDEX -> uvIndex
            Endpoint.VISIBILITY -> visibility
            Endpoint.WIND_SPEED -> windSpeed
            Endpoint.WIND_GUST -> windGust
            Endpoint.PRECIP_INTENSITY -> precipIntensityMax ?: precipIntensity
            else -> super.get(endpoint)
        }
    }

    /**
     * The day's highest or lowest value of [endpoint]. With [fromSeries], the day's hours decide
     * when the day has a series; otherwise, and for endpoints the hours don't hold, the day's own
     * values do: temperatures have both ends, every other endpoint a single value.
     */
    operator fun get(endpoint: Endpoint?, extrema: Extrema, fromSeries: Boolean = false): Point? {
        val of = endpoint ?: endpointController.current

        if (fromSeries) {
            series?.data?.analytics?.let { analytics ->
                (if (extrema.isMax) analytics.max(of) else analytics.min(of))?.let { return it.point }
            }
        }

        return when (of) {
            Endpoint.TEMPERATURE -> if (extrema.isMax) temperatureMax ?: temperatureDayMax else temperatureMin ?: temperatureNightMin
            Endpoint.APPARENT_TEMPERATURE -> if (extrema.isMax) apparentTemperatureMax ?: apparentTemperatureDayMax else apparentTemperatureMin ?: apparentTemperatureNightMin
            else -> get(of)
        }
    }

    /**
     * Compares the icons that the day rows draw: the days' own weather's, not their series'.
     */
    fun isSameIconAs(other: DayCast): Boolean {
        return weather.icon.z == other.weather.icon.z
    }

    override fun isSameIconAsPrevious(): Boolean {
        // The first day has no previous day, so it never counts as the same.
        val previous = forecast.daily.days.getOrNull(index - 1) ?: return false

        return isSameIconAs(previous)
    }

    /**
     * True when the row shows its label: always for the first row, otherwise when it reads
     * differently from the previous day's.
     */
    fun shouldShowDailyRowLabel(endpoint: Endpoint?, previousDay: DayCast?): Boolean {
        val of = endpoint ?: endpointController.current
        val previous = previousDay ?: forecast.daily.days.getOrNull(index - 1) ?: return true

        return abbreviatedSummary(of) != previous.abbreviatedSummary(of)
    }

    companion object {
        /**
         * A new day with the same values, so a series of days can change its series, time and
         * weather without touching the forecast's day. Points are shared, they are never changed
         * in place.
         */
        fun copy(day: DayCast): DayCast {
            return DayCast().also { copy ->
                copy.index = day.index
                if (day.isTimeKnown) copy.time = day.time
                if (day.hasWeather()) copy.weather = day.weather
                if (day::sunrise.isInitialized) copy.sunrise = day.sunrise
                if (day::sunset.isInitialized) copy.sunset = day.sunset
                copy.series = day.series
                copy.moonrise = day.moonrise
                copy.moonset = day.moonset
                copy.temperatureDayMaxTime = day.temperatureDayMaxTime
                copy.temperatureNightMinTime = day.temperatureNightMinTime
                copy.apparentTemperatureDayMaxTime = day.apparentTemperatureDayMaxTime
                copy.apparentTemperatureNightMinTime = day.apparentTemperatureNightMinTime
                copy.precipIntensityMaxTime = day.precipIntensityMaxTime
                copy.uvIndexTime = day.uvIndexTime
                copy.windGustTime = day.windGustTime
                copy.temperatureMax = day.temperatureMax
                copy.temperatureMin = day.temperatureMin
                copy.temperatureDayMax = day.temperatureDayMax
                copy.temperatureNightMin = day.temperatureNightMin
                copy.apparentTemperatureMax = day.apparentTemperatureMax
                copy.apparentTemperatureMin = day.apparentTemperatureMin
                copy.apparentTemperatureDayMax = day.apparentTemperatureDayMax
                copy.apparentTemperatureNightMin = day.apparentTemperatureNightMin
                copy.precipIntensityMax = day.precipIntensityMax
                copy.cloudCover = day.cloudCover
                copy.dewPoint = day.dewPoint
                copy.humidity = day.humidity
                copy.pressure = day.pressure
                copy.uvIndex = day.uvIndex
                copy.visibility = day.visibility
                copy.windSpeed = day.windSpeed
                copy.windGust = day.windGust
                copy.windBearing = day.windBearing
                copy.moonPhase = day.moonPhase
                copy.precipKind = day.precipKind
                copy.weekframe = day.weekframe
                copy.firstHourIndex = day.firstHourIndex
                copy.lastHourIndex = day.lastHourIndex
                copy.liquidEquivalentPrecipAccumulation = day.liquidEquivalentPrecipAccumulation
                copy.precipIntensity = day.precipIntensity
                copy.precipProbability = day.precipProbability
                copy.snowAccumulation = day.snowAccumulation
                copy.thunderProbability = day.thunderProbability
                copy.points = LinkedHashMap(day.points)
                copy.concatenatedPoints = day.concatenatedPoints
            }
        }
    }
}
