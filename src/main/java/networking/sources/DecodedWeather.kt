/*
 * Holds the weather decoded from one source: condition list, air list, and a timeframe that
 * defaults to UNDEFINED when omitted.
 */
package networking.sources

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import kotlinx.serialization.Serializable

@Serializable
data class DecodedWeather(
    val conditions: List<Condition>,
    val airs: List<Air>,
    val timeframe: Timeframe = Timeframe.UNDEFINED
)
