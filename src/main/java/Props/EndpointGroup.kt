package Props

/**
 * The groups the endpoint picker and its settings sort endpoints into.
 */
enum class EndpointGroup {
    TEMPERATURE,
    PRECIPITATION,
    CLOUDS,
    WIND,
    AIR,
    SEVERE,
    WATER;

    companion object {
        /** Every group with its endpoints, in the picker's default order. */
        val catalog: Map<EndpointGroup, List<Endpoint>> = linkedMapOf(
            TEMPERATURE to listOf(Endpoint.TEMPERATURE, Endpoint.APPARENT_TEMPERATURE),
            PRECIPITATION to listOf(Endpoint.PRECIP_PROBABILITY, Endpoint.PRECIP_INTENSITY, Endpoint.PRECIP_ACCUMULATION),
            CLOUDS to listOf(Endpoint.CLOUD_COVER, Endpoint.VISIBILITY),
            WIND to listOf(Endpoint.WIND_SPEED, Endpoint.WIND_GUST),
            AIR to listOf(Endpoint.AIR_QUALITY, Endpoint.OZONE, Endpoint.UV_INDEX),
            SEVERE to listOf(Endpoint.THUNDER_PROBABILITY, Endpoint.NEAREST_STORM),
            WATER to listOf(Endpoint.HUMIDITY, Endpoint.DEW_POINT, Endpoint.PRESSURE),
        )
    }
}
