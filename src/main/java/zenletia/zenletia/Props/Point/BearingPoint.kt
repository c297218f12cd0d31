/*
 * Turns a whole-number bearing into a Point: dec and int both copy raw, str holds
 * Bearing.convert(raw), and level and pct start as null.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Level

import zenletia.zenletia.Props.Unit.Bearing
import zenletia.zenletia.Props.Unit.Unit

import kotlinx.serialization.Serializable

@Serializable
class BearingPoint(
    val raw: Int,
    override var endpoint: Endpoint? = null
) : Point {
    override var dec: Double = raw.toDouble()
    override var int: Int
    override var level: Level? = null
    override var pct: Int? = null
    override var str: String
    override var secondaryString: String? = null
    override var unit: Unit = Unit.Bearing

    init {
        int = raw
        // str is set once from raw; changing dec or int later leaves it unchanged.
        str = Bearing.convert(raw)
    }
}
