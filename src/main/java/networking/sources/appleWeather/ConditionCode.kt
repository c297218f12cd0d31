/*
 * Binds each WeatherKit condition string to a Kotlin constant through @SerialName, so
 * kotlinx.serialization decodes the JSON text straight into the enum. Matching is by serial name,
 * not by declaration order. A string that matches no entry makes decoding throw, because the
 * library rejects unknown enum names unless the Json is set to coerce them.
 */
package networking.sources.appleWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * WeatherKit condition codes. The JSON carries them in PascalCase ("MostlyClear"); the decoder
 * maps each entry to conditions and air movements.
 */
@Serializable
enum class ConditionCode {
    /**
     * The serial names must equal the WeatherKit strings letter for letter, since matching is
     * case-sensitive; renaming a constant is harmless, but changing a serial name stops cached raw
     * responses from decoding.
     */
    @SerialName("Clear") CLEAR,
    @SerialName("Hot") HOT,
    @SerialName("MostlyClear") MOSTLY_CLEAR,
    @SerialName("Cloudy") CLOUDY,
    @SerialName("MostlyCloudy") MOSTLY_CLOUDY,
    @SerialName("Frigid") FRIGID,
    @SerialName("PartlyCloudy") PARTLY_CLOUDY,
    @SerialName("HeavyRain") HEAVY_RAIN,
    @SerialName("Rain") RAIN,
    @SerialName("FreezingRain") FREEZING_RAIN,
    @SerialName("Drizzle") DRIZZLE,
    @SerialName("FreezingDrizzle") FREEZING_DRIZZLE,
    @SerialName("SunShowers") SUN_SHOWERS,
    @SerialName("Blizzard") BLIZZARD,
    @SerialName("HeavySnow") HEAVY_SNOW,
    @SerialName("Snow") SNOW,
    @SerialName("BlowingSnow") BLOWING_SNOW,
    @SerialName("Flurries") FLURRIES,
    @SerialName("SunFlurries") SUN_FLURRIES,
    @SerialName("Sleet") SLEET,
    @SerialName("WintryMix") WINTRY_MIX,
    @SerialName("Hail") HAIL,
    @SerialName("Haze") HAZE,
    @SerialName("Foggy") FOGGY,
    @SerialName("Smoky") SMOKY,
    @SerialName("Hurricane") HURRICANE,
    @SerialName("Thunderstorms") THUNDERSTORMS,
    @SerialName("ScatteredThunderstorms") SCATTERED_THUNDERSTORMS,
    @SerialName("IsolatedThunderstorms") ISOLATED_THUNDERSTORMS,
    @SerialName("StrongStorms") STRONG_STORMS,
    @SerialName("TropicalStorm") TROPICAL_STORM,
    @SerialName("BlowingDust") BLOWING_DUST,
    @SerialName("Windy") WINDY,
    @SerialName("Breezy") BREEZY,
}
