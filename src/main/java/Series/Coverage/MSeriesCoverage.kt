/*
 * Serializable coverage of minutely data; count defaults to the size of the shared minutely
 * forecast's minute list when built, and there are no timeframes.
 */
package Series.Coverage

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Cast.forecast

import kotlinx.serialization.Serializable

@Serializable
class MSeriesCoverage(
    override val count: Int = forecast.minutely.minutes.size,
    override val timeframes: List<Timeframe> = listOf()
) : Coverage
