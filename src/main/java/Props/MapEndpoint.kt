package Props

import Props.Levels.AirQualityLevel
import Props.Levels.Cloudiness
import Props.Levels.GIntensity
import Props.Levels.HumidityLevel
import Props.Levels.Level
import Props.Levels.PIntensity
import Props.Levels.ProbabilityLevel
import Props.Levels.TemperatureLevel
import Props.Levels.WIntensity

import store.Feature

/**
 * The layers the map can show. Precipitation is the map's default layer; every other layer needs
 * the map layers feature.
 */
enum class MapEndpoint {
    PRECIPITATION,
    TEMPERATURE,
    CLOUD_COVER,
    WIND_SPEED,
    WIND_GUST,
    THUNDER,
    HUMIDITY,
    WAVE_HEIGHT,
    AIR_QUALITY;

    /** The feature a member needs to show this layer. */
    val associatedFeature: Feature
        get() = if (this == PRECIPITATION) Feature.MAP_PRECIPITATION else Feature.MAP_LAYERS

    /**
     * How many frames the layer's timeline holds, the last being the present: two hours of radar
     * or lightning frames and one hour of satellite frames. Null for layers shown only as they are
     * now.
     */
    val numIntervals: Int?
        get() = when (this) {
            PRECIPITATION, THUNDER -> 26
            CLOUD_COVER -> 13
            TEMPERATURE, WIND_SPEED, WIND_GUST, HUMIDITY, WAVE_HEIGHT, AIR_QUALITY -> null
        }

    /** The levels the layer is coloured by, mildest first; null for a layer without a legend. */
    val legend: List<Level>?
        get() = when (this) {
            PRECIPITATION -> PIntensity.entries.filter { it != PIntensity.UNDEFINED }.reversed()
            TEMPERATURE -> TemperatureLevel.entries
            CLOUD_COVER -> Cloudiness.entries
            WIND_SPEED -> WIntensity.entries
            WIND_GUST -> GIntensity.entries
            THUNDER -> ProbabilityLevel.entries
            HUMIDITY -> HumidityLevel.entries
            AIR_QUALITY -> AirQualityLevel.entries
            WAVE_HEIGHT -> null
        }
}
