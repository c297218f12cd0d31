/*
 * Declares the serializable sealed contract for measurement points, which keep a raw string,
 * numeric forms and optional level data, and builds a shortened display string chosen by the
 * point's unit kind.
 */
package zenletia.zenletia.Props.Point

import Props.Endpoint
import Props.Levels.Level

import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Percentage
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.UvIndex
import zenletia.zenletia.Props.Unit.Volume

import kotlinx.serialization.Serializable

import libs.Extensions.clean

import varStrings.getNumericSuffix

@Serializable
sealed interface Point {
	var str: String
	var secondaryString: String?
	var unit: Unit
	var dec: Double
	var int: Int
	var pct: Int?
	var level: Level?
	var endpoint: Endpoint?
	val suffix get() = str.getNumericSuffix() ?: ""
	/**
	 * Returns the raw str whenever dec.clean yields null; otherwise returns the cleaned number,
	 * formatted with a unit only when asked or for percentages.
	 */
	fun shortenedString(ignoreDecimalsIfSuperflous: Boolean = false, includeUnit: Boolean = false) = dec.clean(ignoreDecimalsIfSuperflous)?.let { shortened ->
		// Percentages always carry their unit
		if (includeUnit || this is PercentagePoint) {
			// Implementations not listed here return str rather than the cleaned number.
			when (this) {
				is DistancePoint -> Distance.toString(shortened)
				is PercentagePoint -> Percentage.convert(shortened)
				is PressurePoint -> Pressure.toString(shortened)
				is SpeedPoint -> Speed.toString(shortened)
				is TemperaturePoint -> Temperature.toString(shortened)
				is UvIndexPoint -> UvIndex.toString(shortened)
				is VolumePoint -> Volume.toString(shortened, metric = type.metric, interval = type.interval)
				else -> str
			}
		} else shortened
	} ?: str
}
