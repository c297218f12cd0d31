package networking.sources.appleWeather

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * WeatherKit moon phase names, camel case in the JSON. The decoder turns them into the app's own
 * moon phase through `MoonPhase.fromApple`.
 */
@Serializable
enum class MoonPhase {
    @SerialName("new") NEW,
    @SerialName("waxingCrescent") WAXING_CRESCENT,
    @SerialName("firstQuarter") FIRST_QUARTER,
    @SerialName("waxingGibbous") WAXING_GIBBOUS,
    @SerialName("full") FULL,
    @SerialName("waningGibbous") WANING_GIBBOUS,
    @SerialName("thirdQuarter") THIRD_QUARTER,
    @SerialName("waningCrescent") WANING_CRESCENT,
}
