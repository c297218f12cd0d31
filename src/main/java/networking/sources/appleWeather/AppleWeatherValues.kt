package networking.sources.appleWeather

import Attributes.Conditions.PQuantity

import networking.sources.validPrecipitationValue

/**
 * Gives null for null, NaN, infinite or negative input; zero is kept.
 */
fun Double?.validApplePrecipitationValue(): Double? = validPrecipitationValue()

/**
 * Gives null unless the value is a finite fraction within 0 to 1, both ends included.
 */
fun Double?.validAppleProbabilityFraction(): Double? =
    this
        ?.takeIf(Double::isFinite)
        ?.takeIf { it in 0.0..1.0 }

/**
 * Snow hours report their rate as snowfall depth when WeatherKit gives one; every other hour (or
 * a snow hour without snowfall intensity) reports the liquid-equivalent intensity. Null when the
 * chosen value is missing or invalid.
 */
fun resolveAppleHourlyPrecipitationRate(
    type: PrecipitationType?,
    precipitationIntensity: Double?,
    snowfallIntensity: Double?,
): AppleHourlyPrecipitationRate? {
    if (type == PrecipitationType.SNOW) {
        snowfallIntensity.validApplePrecipitationValue()?.let {
            return AppleHourlyPrecipitationRate(it, PQuantity.SNOW_DEPTH)
        }
    }
    return precipitationIntensity.validApplePrecipitationValue()?.let {
        AppleHourlyPrecipitationRate(it, PQuantity.LIQUID_EQUIVALENT)
    }
}
