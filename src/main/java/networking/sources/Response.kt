/*
 * Turns a source's reply into a Forecast, or one icon and optional code into a nullable
 * DecodedWeather.
 */
package networking.sources

import zenletia.zenletia.Cast.Forecast

interface Response {
    fun parse(): Forecast
    fun parse( icon: String, code: Int? = null ): DecodedWeather?
}
