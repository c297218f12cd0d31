package Attributes.Weather

import Cast.Day.DayCast

import Props.Levels.Clarity

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.BaseCast

import kotlinx.serialization.Serializable

import libs.Color

import networking.sources.DecodedWeather

import varStrings.BLANK

/**
 * The weather of a cast: its conditions and airs as decoded from the source's code ([raw]), with
 * the summary and icon they make once the cast is known.
 */
@Serializable
class WeatherPoint(
    val raw: String = String.BLANK,
    val code: String = String.BLANK,
    var conditions: MutableList<Condition> = mutableListOf(),
    var airs: MutableList<Air> = mutableListOf(),
    val timeframe: Timeframe = Timeframe.UNDEFINED
) {
    constructor(raw: String, code: String = String.BLANK, decoded: DecodedWeather) : this(
        raw,
        code,
        decoded.conditions.toMutableList(),
        decoded.airs.toMutableList(),
        decoded.timeframe
    )

    var summary: SummaryPoint = SummaryPoint(raw, conditions, airs)
    var icon: IconPoint = IconPoint(conditions, airs, timeframe)

    /**
     * The most severe family among the conditions; CLEAR without conditions.
     */
    val macro: Macro
        get() = conditions.maxOfOrNull { it.macro } ?: Macro.CLEAR

    /**
     * The background and text colours of the first condition; a clear sky's without conditions.
     */
    val primaryColors: Pair<Color, Color>
        get() = (conditions.firstOrNull() ?: Clear(Clarity.FULLY)).colors

    /**
     * True when a condition is [condition]: of its family for a [Macro], the same condition
     * otherwise.
     */
    fun isCondition(condition: Conditional): Boolean {
        return conditions.any { condition.equalTo(it) }
    }

    /**
     * True when any condition is of one of [macros].
     */
    fun areConditions(vararg macros: Macro): Boolean {
        return conditions.any { it.macro in macros }
    }

    fun getCondition(macro: Macro): Condition? {
        return conditions.firstOrNull { it.macro == macro }
    }

    /**
     * Makes the summary and icon of the conditions and airs for [cast].
     */
    fun consider(cast: BaseCast) {
        lateinit(conditions, airs, cast)
    }

    /**
     * Takes [conditions] and [airs] as the weather of [cast] and makes their summary and icon. A
     * whole day (a day cast from its midnight) takes the day's icon; otherwise the source's daylight
     * decides the icon's time of day and, without it, the cast's time does.
     */
    fun lateinit(conditions: List<Condition>, airs: List<Air>, cast: BaseCast) {
        this.conditions = conditions.toMutableList()
        this.airs = airs.toMutableList()
        summary.lateinit(this.conditions, this.airs, cast)
        icon = IconPoint(
            this.conditions,
            this.airs,
            if (cast is DayCast && cast.time.hr == 0) Timeframe.LIGHT
            else if (timeframe == Timeframe.LIGHT || timeframe == Timeframe.DARK) timeframe else cast.time.macro.visualTimeframe
        )
    }
}
