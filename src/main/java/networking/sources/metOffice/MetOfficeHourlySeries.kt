/*
 * Holds one hourly entry of a Met Office forecast as kotlinx.serialization decodes it, with each
 * value kept as received and the time left as an unparsed string.
 */
package networking.sources.metOffice

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the JSON decodes to null rather than
 * failing. Property names act as the JSON keys, so renaming one changes which field is read.
 */
@Serializable
internal data class MetOfficeHourlySeries(
    val time: String? = null,
    val screenTemperature: Double? = null,
    val maxScreenAirTemp: Double? = null,
    val minScreenAirTemp: Double? = null,
    val screenDewPointTemperature: Double? = null,
    val feelsLikeTemperature: Double? = null,
    val windSpeed10m: Double? = null,
    val windDirectionFrom10m: Int? = null,
    val windGustSpeed10m: Double? = null,
    val max10mWindGust: Double? = null,
    val visibility: Double? = null,
    val screenRelativeHumidity: Double? = null,
    val mslp: Double? = null,
    val uvIndex: Int? = null,
    val significantWeatherCode: Int? = null,
    val precipitationRate: Double? = null,
    val totalPrecipAmount: Double? = null,
    val totalSnowAmount: Double? = null,
    val probOfPrecipitation: Double? = null,
)
