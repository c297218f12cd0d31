/*
 * Declares a serializable sealed type exposing a count and a list of timeframes.
 */
package Series.Coverage

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import kotlinx.serialization.Serializable

@Serializable
sealed interface Coverage {

    val count: Int
    val timeframes: List<Timeframe>

}
