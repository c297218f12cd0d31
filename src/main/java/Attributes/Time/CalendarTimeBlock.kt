/*
 * Models a block of hours on one weekday and summarizes the precipitation forecast around it as a
 * localized title and detail line. After construction, lateinit must be called with a day
 * forecast. It keeps that day's hours that fall inside the block and works out whether
 * precipitation falls during, before or after it. It then calls setStrings, which reads those
 * results through the derived flags to pick localization keys. Every derived flag reads false
 * until lateinit has run, while contains works only from the constructor values.
 */
package Attributes.Time

import Cast.Day.DayCast
import Cast.Hour.HourCast

import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation

import libs.Enums.StringDivider

import varStrings.BLANK
import varStrings.combine
import varStrings.localizationProvider
import varStrings.toFormattedString
import varStrings.upperFirst

import java.time.DayOfWeek

import kotlinx.serialization.Serializable

/**
 * firstHour and lastHour are compared against hour-of-day values inclusively on both ends, so
 * equal values describe a one-hour block.
 */
@Serializable
data class CalendarTimeBlock(
    var title:String? = null,
    val dayOfWeek: DayOfWeek,
    val firstHour: Int,
    val lastHour: Int,
    var isRecurring: Boolean = true
) {
    /**
     * Set only by lateinit; while it is null every precipitation helper returns null or false.
     */
    var day: DayCast? = null

    var anyPrecipDuring: Boolean = false
    val anyPrecipAfter: Boolean
        get() = precipHoursAfter != null
    val anyPrecipBefore: Boolean
        get() = precipHoursBefore != null
    /**
     * True when the latest precipitation hour before the block is the hour directly preceding
     * firstHour, e.g. firstHour 14 and last rainy hour 13.
     */
    val anyPrecipRightBefore: Boolean
        get() = if (precipHoursBefore.isNullOrEmpty()) false else anyPrecipitationRightBefore(precipHoursBefore!!.last())
    /**
     * Precipitation begins the hour after lastHour without having fallen inside the block.
     */
    val anyPrecipStartsRightAfter: Boolean
        get() = anyPrecipRightAfter && !anyPrecipDuring
    /**
     * True only when the single precipitation hour before the block is the adjacent one, e.g.
     * precipHoursBefore holding just hour 13 for firstHour 14.
     */
    val anyPrecipStartsRightBefore: Boolean
        get() = anyPrecipRightBefore && precipHoursBefore!!.size == 1
    /**
     * Precipitation ended the hour before firstHour and does not continue into the block.
     */
    val anyPrecipStopsRightBefore: Boolean
        get() = anyPrecipRightBefore && !anyPrecipDuring
    /**
     * Compares the earliest precipitation hour after the block with lastHour; lastHour 16 and
     * first rainy hour 17 gives true.
     */
    val anyPrecipRightAfter: Boolean
        get() = if (precipHoursAfter.isNullOrEmpty()) false else anyPrecipitationRightAfter(precipHoursAfter?.first()!!)

    /**
     * Holds title and detail; stays null when no branch of setStrings applies.
     */
    var infoStrings: Pair<String, String>? = null
    /**
     * Either null or non-empty, never an empty list, in forecast order; the same holds for
     * precipHoursBefore.
     */
    var precipHoursAfter: List<HourCast>? = null
    var precipHoursBefore: List<HourCast>? = null
    /**
     * Hours of the day inside the inclusive range; empty when the day has no series, data or
     * forecast.
     */
    var hours: MutableList<HourCast> = mutableListOf()

    fun isRange(): Boolean {
        return firstHour != lastHour
    }

    fun isSingle(): Boolean {
        return firstHour == lastHour
    }

    fun lateinit(day: DayCast) {
        this.day = day

        // Inclusive on both bounds, so a block from 9 to 11 keeps hours 9, 10 and 11.
        hours =      day.series?.data?.forecast?.filter { hour: HourCast ->
            hour.time.hr >= firstHour && hour.time.hr <= lastHour }?.toMutableList() ?: mutableListOf()

        // These three must be assigned before setStrings, because every derived flag it reads
        // depends on them.
        anyPrecipDuring = anyPrecipitationDuring()
        precipHoursBefore = anyPrecipitationBefore()
        precipHoursAfter = anyPrecipitationAfter()

        setStrings()
    }

    /** Builds the title and detail line describing precipitation around this block. */
    fun setStrings() {
        // Reset first so a run that matches no case leaves null instead of text from an earlier
        // call.
        this.infoStrings = null
        // Kind of precipitation nearest to the block: last one before it, otherwise first one after it
        val precipKind = if (anyPrecipBefore) precipHoursBefore?.lastOrNull()?.weather?.conditions?.firstOrNull { it is Precipitation }?.precipitation?.kind?.simplify()?.toFormattedString() ?: String.BLANK
            else precipHoursAfter?.firstOrNull()?.weather?.conditions?.firstOrNull { it is Precipitation }?.precipitation?.kind?.simplify()?.toFormattedString() ?: String.BLANK

        // Cases are checked in order: precipitation before the block, then only after it, then
        // only inside it.
        if (anyPrecipBefore) {
            if (anyPrecipDuring) {
                val title = localizationProvider.getString(
                    if (anyPrecipStartsRightBefore) "condition_started_before_single_hour"
                    else "condition_started_before_multiple_hours", precipKind).upperFirst()
                val firstPart = localizationProvider.getString("condition_start_time", precipHoursBefore!!.first().time.string)
                // With lastHour 16 and precipHoursAfter holding only hour 17, the stop offset
                // passed is 17 - 16 = 1.
                val secondPart = if (anyPrecipRightAfter && precipHoursAfter?.size == 1) {
                    localizationProvider.getString("condition_stop_after_single_hour", (precipHoursAfter!!.last().time.hr - lastHour))
                } else {
                    if (anyPrecipAfter) {
                        val lastPrecipHour = precipHoursAfter?.lastOrNull()
                        // A last precipitation hour of 23 means it lasts to the end of the
                        // forecast day, so it is reported as stopping the next day.
                        if (lastPrecipHour?.time?.hr == 23) localizationProvider.getString("condition_stop_after_next_day")
                        else localizationProvider.getString("condition_stop_after_multiple_hours", (precipHoursAfter!!.last().time.hr - lastHour))
                    } else {
                        localizationProvider.getString("shortened_condition_none_after")
                    }
                }
                val info = firstPart.combine(secondPart, StringDivider.COMMA)
                this.infoStrings = Pair(title, info)
            } else {
                val title = localizationProvider.getString(
                    if (anyPrecipStartsRightBefore) "condition_started_ended_before_single_hour"
                    else "condition_started_ended_before_multiple_hours", precipKind).upperFirst()
                // Hours between the last precipitation before the block and its start, e.g.
                // firstHour 14 and last rainy hour 11 gives 3.
                val firstPart = localizationProvider.getString(
                    if (anyPrecipStopsRightBefore) "condition_stop_before_single_hour"
                    else "condition_stop_before_multiple_hours",
                    firstHour - precipHoursBefore!!.last().time.hr
                )
                val secondPart = if (anyPrecipRightAfter) {
                    localizationProvider.getString("condition_restart_single_hour_post_event")
                } else {
                    if (anyPrecipAfter) {
                        // Gap from the block's end to the first precipitation after it, e.g.
                        // lastHour 16 and first rainy hour 19 gives 3.
                        localizationProvider.getString("condition_restart_multiple_hours_post_event", (precipHoursAfter!!.first().time.hr - lastHour))
                    } else {
                        localizationProvider.getString("shortened_condition_none_after")
                    }
                }
                val info = firstPart.combine(secondPart, StringDivider.COMMA)
                this.infoStrings = Pair(title, info)
            }
        } else if (anyPrecipAfter) {
            if (anyPrecipDuring) {
                val title = localizationProvider.getString("condition_none_before_continuation_after", precipKind).upperFirst()
                var secondPart: String
                if (anyPrecipRightAfter) {
                    // Key chosen by a single hour after, an end at hour 23, or several hours; the
                    // number is the last precipitation hour minus lastHour.
                    secondPart = localizationProvider
                        .getString( if (precipHoursAfter?.size == 1) "condition_stop_after_single_hour"
                                    else if (precipHoursAfter!!.last().time.hr == 23) "condition_stop_after_next_day"
                                    else "condition_stop_after_multiple_hours"
                            , (precipHoursAfter!!.last().time.hr - lastHour))
                } else {
                    // Precipitation after the block is not adjacent, so the detail gives the time
                    // of its last hour instead of an offset.
                    val hour = precipHoursAfter!!.last()
                    secondPart = if (hour.time.hr != 23)
                        localizationProvider.getString("petrichor_time", hour.time.string) else
                            localizationProvider.getString("condition_stop_after_next_day")
                }
                this.infoStrings = Pair(title, secondPart)
            } else {
                val title = localizationProvider.getString(
                    if(anyPrecipStartsRightAfter) "condition_start_after_event"
                    else "condition_start_post_event", precipKind).upperFirst()
                // The hour offset is the first precipitation hour after the block minus lastHour,
                // e.g. 18 - 16 = 2.
                val secondPart = localizationProvider.getString(
                    if (anyPrecipStartsRightAfter)"condition_start_single_hour_post_event"
                    else "condition_start_multiple_hours_post_event",
                    precipHoursAfter!!.first().time.hr - lastHour
                )
                this.infoStrings = Pair(title, secondPart)
            }
        } else {
            if (anyPrecipDuring) {
                // Latest precipitation hour inside the block; nothing before or after the block
                // rains in this branch.
                val precipHoursDuring = hours.lastOrNull { it.weather.isCondition(Macro.PRECIPITATION) }
                if (precipHoursDuring != null) {
                    // Precipitation lasting until the end of the day gets no stop time
                    if (precipHoursDuring.time.hr == 23) return
                    val duringKind = hours.firstOrNull {it.weather.isCondition(Macro.PRECIPITATION) }?.weather?.conditions?.firstOrNull { it is Precipitation }?.precipitation?.kind?.simplify()?.toFormattedString() ?: String.BLANK
                    val title = localizationProvider.getString("condition_none_before_after", duringKind).upperFirst()
                    // The stop time is the last rainy hour advanced by one, e.g. last rainy hour
                    // 15 reports 16.
                    val firstPart = localizationProvider.getString("condition_stop_time", precipHoursDuring.time.plus(1).string)

                    this.infoStrings = Pair(title, firstPart)
                }
            }
        }
    }

    /**
     * Returns null instead of an empty list when there is no forecast or no precipitation, so
     * anyPrecipAfter reduces to a null check.
     */
    private fun anyPrecipitationAfter(): List<HourCast>? {
        val series = day?.series ?: return null
        val after = (series.data?.forecast ?: return null).filter { it.time.hr > lastHour
                && it.weather.isCondition(Macro.PRECIPITATION)
        }
        return if (after.isEmpty()) null else after
    }

    private fun anyPrecipitationBefore(): List<HourCast>? {
        val series = day?.series ?: return null
        val before = (series.data?.forecast ?: return null).filter { it.time.hr < firstHour
                && it.weather.isCondition(Macro.PRECIPITATION)
        }
        return if (before.isEmpty()) null else before
    }

    /**
     * Uses the same inclusive range as the hours filter but scans the whole forecast directly.
     */
    private fun anyPrecipitationDuring(): Boolean {
        val series = day?.series ?: return false
        return (series.data?.forecast ?: return false).any { it.time.hr >= firstHour && it.time.hr <= lastHour
                && it.weather.isCondition(Macro.PRECIPITATION)
        }
    }

    /**
     * A difference of exactly 1 means the precipitation begins in the hour right after the block.
     */
    private fun anyPrecipitationRightAfter(firstPrecipitation: HourCast): Boolean {
        return firstPrecipitation.time.hr - lastHour == 1
    }

    /**
     * A difference of exactly 1 means the precipitation ended in the hour right before the block.
     */
    private fun anyPrecipitationRightBefore(lastPrecipitation: HourCast): Boolean {
        return firstHour - lastPrecipitation.time.hr == 1
    }

    /**
     * Unlike the other checks, this also requires the hour's weekday to match dayOfWeek, and it
     * does not depend on lateinit.
     */
    fun contains(hour: HourCast): Boolean {
        return hour.time.hr >= firstHour && hour.time.hr <= lastHour
                && hour.time.datetime.dayOfWeek == dayOfWeek
    }

}
