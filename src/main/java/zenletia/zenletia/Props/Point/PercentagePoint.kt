/*
 * Wraps a percentage reading as a serializable Point and fills its integer, text, unit and
 * optional level from the raw value. Both constructors end in lateInit, which derives the display
 * fields from int.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Cloudiness
import Props.Levels.HumidityLevel
import Props.Levels.Level
import Props.Levels.ProbabilityLevel

import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Unit

import kotlinx.serialization.Serializable

import varStrings.BLANK

@Serializable
class PercentagePoint(val raw: Double, override var endpoint: Endpoint? = null) : Point {
    override var dec: Double = raw
    override var int: Int
    override var level: Level? = null
    override var pct: Int? = null
    override var str: String = String.BLANK
    override var secondaryString: String? = null
    override var unit: Unit = Unit.PercentageUnit

    /**
     * toInt truncates toward zero, so 57.9 becomes 57; int must be set before lateInit reads it.
     */
    init { int = raw.toInt(); lateInit() }

    /**
     * The primary constructor's init runs first, so lateInit runs twice here.
     */
    constructor(raw: Int, endpoint: Endpoint? = null) : this(raw.toDouble(), endpoint) {
        dec = raw.toDouble(); int = raw; pct = raw
        lateInit()
    }

    // Derives pct, str, unit and, when an endpoint is set, the matching level from int
    fun lateInit() {
        pct = int
        str = Percentage.convert(int)
        unit = Unit.PercentageUnit
        if (endpoint != null)
            // Any endpoint other than cloud cover or humidity gets a ProbabilityLevel.
            level = when(endpoint) {
                Endpoint.CLOUD_COVER -> Cloudiness.get(this)
                Endpoint.HUMIDITY -> HumidityLevel.get(this)
                else -> ProbabilityLevel.get(this)
            }
    }
}
