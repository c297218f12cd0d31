/*
 * Wraps a moon phase reading as a Point that holds the raw value, an integer form, a MoonPhase and
 * its display string from getString. The raw-number constructor derives the phase from ranges of
 * the value, while the MoonPhase constructor sets the phase directly and leaves dec and int at
 * zero.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Level
import zenletia.zenletia.Props.Unit.MoonPhase
import zenletia.zenletia.Props.Unit.Unit
import kotlinx.serialization.Serializable
import varStrings.BLANK
import varStrings.getString

@Serializable
class MoonPhasePoint(
    override var endpoint: Endpoint?
    ) : Point {
    override var dec: Double = 0.0
    override var int: Int = 0
    override var level: Level? = null
    override var pct: Int? = null
    override var str: String = String.BLANK
    override var secondaryString: String? = null
    override var unit: Unit = Unit.MoonPhaseUnit
    /**
     * Set only by the two secondary constructors, so reading it after the primary constructor
     * alone throws UninitializedPropertyAccessException.
     */
    lateinit var phase: MoonPhase
    constructor(raw: Double, endpoint: Endpoint? = null): this(endpoint){
        dec = raw
        when {
            // a fraction in (0, 1] is scaled to a percentage
            raw > 0 && raw <= 1 -> {
                // For example, raw 0.42 gives int 42 while dec stays 0.42.
                int = (raw * 100).toInt()
            }
            else -> {
                int = raw.toInt()
            }
        }
        // Chosen from dec, not the scaled int; for example, 60.0 lands in the waning gibbous
        // range, and anything above 75 falls through to waning crescent.
        phase = when {
            dec == 0.0 -> {
                MoonPhase.NEW_MOON
            }
            (dec>=0 && dec<=24.99) -> {
                MoonPhase.WAXING_CRESCENT
            }
            (dec ==25.0) -> {
                MoonPhase.FIRST_QUARTER
            }
            (dec >= 25.01 && dec <=49.99) -> {
                MoonPhase.WAXING_GIBBOUS
            }
            (dec == 50.0) -> {
                MoonPhase.FULL_MOON
            }
            (dec >= 50.01 && dec <= 74.99) ->{
                MoonPhase.WANING_GIBBOUS
            }
            dec == 75.0 -> {
                MoonPhase.THIRD_QUARTER
            }
            else -> {
                MoonPhase.WANING_CRESCENT
            }
        }
        str = getString(phase)
    }
    constructor(moonPhase: MoonPhase, endpoint: Endpoint? = null) : this(endpoint) {
        phase = moonPhase
        str = getString(moonPhase)
    }
}
