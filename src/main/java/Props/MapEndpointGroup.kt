package Props

/**
 * The groups the map's layer chips are sorted into.
 */
enum class MapEndpointGroup {
    PRECIPITATION,
    TEMPERATURE,
    CLOUDS,
    WIND,
    SEVERE,
    WATER,
    SEA,
    AIR;

    companion object {
        /** Every group with its layers, in the order the map's chip row shows them. */
        val groups: Map<MapEndpointGroup, List<MapEndpoint>> = linkedMapOf(
            PRECIPITATION to listOf(MapEndpoint.PRECIPITATION),
            TEMPERATURE to listOf(MapEndpoint.TEMPERATURE),
            CLOUDS to listOf(MapEndpoint.CLOUD_COVER),
            WIND to listOf(MapEndpoint.WIND_SPEED, MapEndpoint.WIND_GUST),
            SEVERE to listOf(MapEndpoint.THUNDER),
            WATER to listOf(MapEndpoint.HUMIDITY),
            SEA to listOf(MapEndpoint.WAVE_HEIGHT),
            AIR to listOf(MapEndpoint.AIR_QUALITY),
        )
    }
}
