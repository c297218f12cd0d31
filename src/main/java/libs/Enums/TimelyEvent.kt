/*
 * Models sun and moon rise and set events as a serializable sealed hierarchy, each carrying the
 * moment it occurs, with helpers for time remaining and display text.
 */
package libs.Enums

import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Props.Point.MoonPhasePoint
import zenletia.zenletia.Props.Point.TimePoint
import dependencies.localizationProvider
import kotlinx.serialization.Serializable
import libs.Extensions.minutesBetween

@Serializable
sealed class TimelyEvent(val time: TimePoint) {
	@Serializable
	class Sunrise(val sunrise: TimePoint) : TimelyEvent(sunrise)
	@Serializable
	class Sunset(val sunset: TimePoint) : TimelyEvent(sunset)
	/**
	 * Moonrise alone also carries the moon phase.
	 */
	@Serializable
	class Moonrise(val moonrise: TimePoint, val phase: MoonPhasePoint) : TimelyEvent(moonrise)
	@Serializable
	class Moonset(val moonset: TimePoint) : TimelyEvent(moonset)

	/**
	 * Minutes from the current forecast time to this event, truncated to Int; yields 0 when the
	 * event has no datetime.
	 */
	val minutesPending: Int
	get() = time?.datetime?.let { forecast.currently.time.datetime.minutesBetween(it).toInt() } ?: 0

	/**
	 * Uses the same keys as strKey, so a new subtype needs an entry in both exhaustive whens.
	 */
	val string: String
	get() = when (this) {
		is Sunrise -> localizationProvider.getString("sunrise")
		is Sunset -> localizationProvider.getString("sunset")
		is Moonrise -> localizationProvider.getString("moonrise")
		is Moonset -> localizationProvider.getString("moonset")
	}

	/**	The localization key of this event. */
	val strKey: String
	get() = when (this) {
		is Sunrise -> "sunrise"
		is Sunset -> "sunset"
		is Moonrise -> "moonrise"
		is Moonset -> "moonset"
	}

}
