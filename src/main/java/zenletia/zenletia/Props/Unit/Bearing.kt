package zenletia.zenletia.Props.Unit

/**
 * Compass bearings.
 */
object Bearing {
    private val points = listOf(
        "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"
    )

    /**
     * The point of the 16-point compass nearest to [degrees], whatever turn it is given in: 0 and
     * 360 give "N", 100 gives "E", -45 gives "NW".
     */
    fun convert(degrees: Int): String {
        val normalized = ((degrees % 360) + 360) % 360
        val index = ((normalized + 11.25) / 22.5).toInt() % points.size
        return points[index]
    }
}
