package networking.sources.appleWeather

import Attributes.Conditions.PQuantity

/**
 * An hourly precipitation rate in mm/h ([raw]) and what it measures ([basis]: liquid equivalent or
 * snow depth).
 */
data class AppleHourlyPrecipitationRate(val raw: Double, val basis: PQuantity)
