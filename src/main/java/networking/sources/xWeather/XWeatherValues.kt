package networking.sources.xWeather

import libs.Enums.Duration

import networking.sources.validPrecipitationValue

/**
 * Gives null for null, NaN, infinite or negative input; zero is kept.
 */
fun validXWeatherPrecipitationValue(value: Double?): Double? = value.validPrecipitationValue()

/**
 * The per-hour rate of an [amount] that fell over one [interval]: a minute's amount times 60, an
 * hour's as it is, a day's divided by 24. Null for an invalid amount.
 */
fun xWeatherHourlyAverageRate(amount: Double, interval: Duration): Double? {
    val valid = validXWeatherPrecipitationValue(amount) ?: return null
    return when (interval) {
        Duration.MINUTE -> valid * 60.0
        Duration.HOUR -> valid
        Duration.DAY -> valid / 24.0
        else -> null
    }
}

/** The localized name of an alert type, read as a property. */
val AlertType.string: String
    get() = getString()
