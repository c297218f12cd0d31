/*
 * Models an air-quality reading as a Point whose raw integer index drives its derived values. The
 * init block fills dec, str, pct and level from int once at construction, so later changes to int
 * leave them unchanged. Detail fields such as aqi, dominant, health and pollutants start null or
 * empty, and nothing here sets them.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.AirQualityLevel
import Props.Levels.Level
import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Unit
import kotlinx.serialization.Serializable
import libs.Color

@Serializable
class AirQuality (
        override var int: Int = 0,
        override var unit: Unit = Unit.PollutantUnit(Props.Units.Pollutant.AQI),
        override var endpoint: Endpoint? = Endpoint.AIR_QUALITY
) : Point {
    // <editor-fold desc="Variables">
    @Suppress("unused")
    @Serializable
    enum class PollutantType {
        O3, PM2_5, PM10, NO2, SO2, CO
    }

    @Serializable
    enum class Method {

        AIR_NOW, CHINA, INDIA

    }

    var aqi: Int? = null
    var category: AirQualityLevel? = null
    var dominant: PollutantType? = null
    var health: Health? = null
    var method: Method? = null
    val pollutants: MutableList<Pollutant> = mutableListOf()

    override var dec: Double = 0.0
    override var level: Level? = null
    override var pct: Int? = null
    override var str: String = ""
    override var secondaryString: String? = null
    // </editor-fold>

    // <editor-fold desc="Init">

    // Derives the numeric, text, percentage and level values from the raw index
    init {
        dec = this.int.toDouble()
        str = this.int.toString()
        // Requires a non-null endpoint, since a null one makes the non-null assertion throw during
        // construction.
        pct = Percentage.percentage(dec, this.endpoint!!)
        this.unit = this.unit
        // The flag is true only when the endpoint is OZONE, so the default AIR_QUALITY endpoint
        // passes false.
        level = AirQualityLevel.get(this.int, this.endpoint == Endpoint.OZONE)
    }

    /**
     * Holds one pollutant's reading, where both concentration fields may be null but aqi and
     * category are required.
     */
    @Serializable
    data class Pollutant(
            val type: PollutantType,
            val name: String,
            val ppb: Int? = null,
            val ugM3: Int? = null,
            val aqi: Int,
            val category: AirQualityLevel,
            val method: Method? = null
    )

    @Serializable
    data class Health(
            val index: Int,
            val category: HealthCategory
    )

    @Serializable
    enum class HealthCategory {

        LOW, MODERATE, HIGH, VERY_HIGH;

        val color: Color
            get() = when (this) {
                LOW -> Color("0000FF")
                MODERATE -> Color("0000FF")
                HIGH -> Color("0000FF")
                VERY_HIGH -> Color("0000FF")
            }

    }
    // </editor-fold>

}
