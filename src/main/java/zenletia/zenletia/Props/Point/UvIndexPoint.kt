/*
 * Builds a serializable UV index reading from one raw integer, deriving its decimal, whole-number,
 * display-string, percentage and level forms once at construction.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Level
import Props.Levels.UvIndexLevel

import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.UvIndex

import kotlinx.serialization.Serializable

@Serializable
class UvIndexPoint(
    val raw: Int,
    override var endpoint: Endpoint? = Endpoint.UV_INDEX
): Point {

    override var dec: Double = raw.toDouble()
    override var int: Int

    override var level: Level? = null

    override var pct: Int?

    override var str: String
    override var secondaryString: String? = null

    override var unit: Unit = Unit.UV

    init {
        dec = raw.toDouble()
        int = raw
        str = UvIndex.toString(int)

        pct = Percentage.percentage(dec, Endpoint.UV_INDEX)

        // Runs last in init, after int, str and pct are set, and passes this partly built object
        // itself to UvIndexLevel.get.
        level = UvIndexLevel.get(this)
    }
}
