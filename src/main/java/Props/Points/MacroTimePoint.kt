package Props.Points

import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Timeframe.Period
import zenletia.zenletia.Attributes.Time.Timeframe.Point
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Attributes.Time.Weekframe
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * A Struct that holds temporal data of certain points in time.
 * @param date is the time of the data.
 * @param edge The side of the data.
 * @param point an indication of where the data is located.
 * @param visualTimeframe The Timeframe of hourly Data.
 * @param timeframe is the timeframe of the daily data.
 * @property period is a larger timeframe, derived from the hour of [date].
 * @property weekframe the weekframe of [date].
 */
@Serializable
class MacroTimePoint (
    @Serializable(LocalDateTimeIso8601Serializer::class)
    val date: LocalDateTime,
    val edge: Edge = Edge.NONE,
    val point: Point = Point.NONE,
    val timeframe: Timeframe,
    val visualTimeframe: Timeframe = timeframe
) {
    /**
     * Computed once at construction from the hour of date alone, so minutes, edge and timeframe
     * never affect it.
     */
    val period: Period = Period.periodAt(date.hour)
    /**
     * Also fixed at construction from date.
     */
    val weekframe: Weekframe = Weekframe.weekframeOf(date = date)

    /**
     * @return true If it is probably daytime.
     */
    fun isDay(): Boolean {
        // Both bounds are strict, so OVERNIGHT and EVENING themselves never count as day. Only
        // timeframe is checked here, never visualTimeframe, even when the two differ.
        return timeframe.isAfter(Timeframe.OVERNIGHT) && timeframe.isBefore(Timeframe.EVENING)
    }

    /**
     * @return true if it probably nighttime.
     */
    fun isNight(): Boolean = timeframe.isAfter(Timeframe.AFTERNOON) || timeframe == Timeframe.OVERNIGHT
}
