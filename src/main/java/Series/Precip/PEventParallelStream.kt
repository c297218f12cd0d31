/*
 * Turns a live minutely stream and a live hourly stream of precipitation events into ordered
 * notification lines. lateinit drives the work. compareLiveDataWithCached first compares the live
 * first start, first stop and peak intensity with the last precipitation kept in
 * NotificationHistory, and stores the results in fields. Then, outside quiet hours and only if
 * anyPrecipitation passes, setStrings reads those fields to choose between update and fresh-start
 * wording and appends the lines to substrings. firstStart and firstStop are shared: the comparison
 * sets them, and setStrings reads them before replacing them with the values its text reports.
 */
package Series.Precip

import Attributes.Time.TimePosition

import Props.Endpoint

import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Timeframe.isOvernight
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Settings.settings

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

import libs.Enums.QuantityDifference
import libs.Enums.StringDivider
import libs.Extensions.atStartOfHour
import libs.Extensions.getLocalizedName
import libs.Extensions.hours
import libs.Extensions.isZero
import libs.Extensions.now
import libs.Extensions.roundTo

import notifications.NotificationHistory

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import varStrings.BLANK
import varStrings.addIf
import varStrings.combine
import varStrings.formatTime
import varStrings.getDisplayName
import varStrings.getString
import varStrings.localizationProvider
import varStrings.toFormattedString
import varStrings.value_label

/**
 * Creates a timeline of minutely and hourly precipitation events with metadata describing their precipitation kinds, types, timespans, volumes, and intensities. Can be compared to cached or most recent parallel data for changes and updates. Creates dynamic notification content based on precipitation timespan, scale, and occurrences.
 */
@Serializable
class PEventParallelStream(
    val liveMinutely: PEventStream? = null,
    val liveHourly: PEventStream
): KoinComponent {
    /**
     * Set by compareLiveDataWithCached only when the cached value has a start. setStrings later
     * replaces it with the live start it announces. The AFTER update path dereferences it, relying
     * on the comparison having set it together with that difference.
     */
    var firstStart: LocalDateTime? = null
    /**
     * Holds the live stop once it has been compared with the cached stop. When setStrings runs to
     * its end, it replaces this with the stop its text reports, or null when no end line was
     * added.
     */
    var firstStop: LocalDateTime? = null
    /**
     * Simplified kind of a cached event that was due to start after the first forecast hour but
     * has no live start any more; anyPrecipitation turns it into a retraction notice.
     */
    var isPrecipitationOff: SimplePKind? = null
    /**
     * Where the live first start falls relative to the cached one; null when nothing is cached or
     * the cached value has no start.
     */
    var differenceCachedVersusLiveDataFirstStart: TimePosition? = null
    /**
     * Set only when the live start is at or before the cached stop and a live stop exists;
     * otherwise it stays null.
     */
    var differenceCachedVersusLiveDataFirstStop: TimePosition? = null
    /**
     * Describes the live hourly peak relative to the cached one; null when either hourly outlook
     * is dry.
     */
    var differenceCachedVersusLiveDataPIntensity: QuantityDifference? = null
    /**
     * Lines of the notification in order. Index 0 is the headline, which setStrings extends with
     * the intensity and peak notes. Nothing in this class clears the list, so each lateinit call
     * appends to what earlier calls left.
     */
    val substrings = mutableListOf<String>()

    /**
     * The comparison must run first because the update branches in setStrings read the
     * differences, firstStart and firstStop it leaves. inQuietHours is tested before
     * anyPrecipitation, so the retraction notice that anyPrecipitation may append is never added
     * during quiet hours.
     */
    fun lateinit() {
        compareLiveDataWithCached()
        if (!inQuietHours() && anyPrecipitation()) setStrings()
    }

    /**
     * Compares the live data with the cached precipitation and records the differences.
     */
    fun compareLiveDataWithCached() {
        // Resolved from Koin on each call. When lastPrecipitation is null, nothing is compared and
        // every difference stays null.
        val notificationHistory: NotificationHistory by inject()
        val cached = notificationHistory.lastPrecipitation.value
        if (cached != null) {
            // The live start prefers the minutely first start, then the hourly one; null means
            // neither stream has a start, which leads to the else branch below.
            val time = if (liveMinutely?.firstStart != null)
                liveMinutely.firstStart!!.datetime
            else if (liveHourly.firstStart != null)
                liveHourly.firstStart!!.datetime
            else null
            if (time != null) {
                cached.firstStart?.let {
                    // For example, a cached start of 14:00 against a live start of 14:30 gives
                    // AFTER, because the live time is the greater one.
                    differenceCachedVersusLiveDataFirstStart = if (time > it)
                        TimePosition.AFTER
                    else if (time < it)
                        TimePosition.BEFORE
                    else TimePosition.EQUAL
                    firstStart = time
                }
                val cachedStop = cached.firstStop
                // A live start later than the cached stop skips this block, so the stop difference
                // stays null and firstStop keeps its earlier value.
                if (cachedStop != null && time <= cachedStop) {
                    val time2 = if (liveMinutely?.firstStop != null) {
                        if (liveHourly.firstStop != null) {
                            if (liveMinutely.firstStop!!.datetime > liveHourly.firstStop!!.datetime)
                                liveMinutely.firstStop!!.datetime
                            else liveHourly.firstStop!!.datetime
                        }
                        liveMinutely.firstStop!!.datetime
                    }
                    else if (liveHourly.firstStop != null)
                        liveHourly.firstStop!!.datetime
                    else null
                    // For example, a cached stop of 16:00 against a live stop of 15:00 gives
                    // BEFORE.
                    if (time2 != null) {
                        differenceCachedVersusLiveDataFirstStop = if (time2 < cachedStop)
                            TimePosition.BEFORE
                        else if (time2 > cachedStop)
                            TimePosition.AFTER
                        else TimePosition.EQUAL
                        firstStop = time2
                    }
                }
                // A dry cached or live hourly outlook has no intensity to compare with.
                differenceCachedVersusLiveDataPIntensity =
                    if (cached.liveHourly.count.isZero() || liveHourly.count.isZero()) null
                    else if (cached.liveHourly.peakIntensity == liveHourly.peakIntensity)
                        QuantityDifference.NONE
                    else if (cached.liveHourly.peakIntensity.intensity > liveHourly.peakIntensity.intensity)
                        // A cached peak with the greater intensity value makes the live one LESS;
                        // equal peaks were already caught as NONE.
                        QuantityDifference.LESS
                    else QuantityDifference.MORE
            }
            else {
                // With no live start, a cached event whose start lay after the first forecast hour
                // is recorded as called off. The cache is cleared in either case, so a later call
                // finds no cached value until one is stored again.
                cached.firstStart?.let {
                    if (it > forecast.hourly.firstHour.time.datetime)
                        isPrecipitationOff = cached.liveHourly.firstKind.kind.simplify()
                }
                notificationHistory.clearPrecipitation()
            }
        }
    }

    /**
     * Precondition: call only after anyPrecipitation has returned true. When the hourly stream is
     * empty, kindLabel falls back to liveMinutely!! and its first event, and only that check
     * guarantees such an event exists.
     */
    fun setStrings() {
        // The prevalent intensity comes from the first hourly event, or from the first minutely
        // event when there are no hourly events; its first member is the intensity compared below.
        val prevalentIntensity = liveHourly.events.firstOrNull()?.prevalentIntensity ?: liveMinutely?.events?.firstOrNull()?.prevalentIntensity
        // True when the hourly stream opens at an intensity other than its prevalent one. The
        // label then names only the simplified kind, and the difference is appended to the
        // headline later.
        val intensityDiffers = liveHourly.events.isNotEmpty() && liveHourly.firstIntensity.intensity != prevalentIntensity?.first
        val kindLabel = if (intensityDiffers) liveHourly.firstKindEvent.kind.simplify().toFormattedString()
        else (liveHourly.events.firstOrNull() ?: liveMinutely!!.events.first()).condition.fullyDescriptiveLabel

        val timeframe = liveMinutely?.firstTimeframe ?: liveHourly.firstTimeframe
        // A missing minutely stream or volume counts as 0.0, and the hourly peak volume is read
        // only when the hourly stream has events.
        val minutelyVolume = liveMinutely?.peakCondition?.volume?.dec ?: 0.0
        val hourlyVolume = if (liveHourly.events.isEmpty()) 0.0 else liveHourly.peakCondition.volume?.dec ?: 0.0
        // A peak note is made only when the first hourly event is also the prevalent-intensity
        // event. It gives the peak volume and time when three things hold: the hourly peak volume
        // exceeds the minutely one, the peak event starts more than one hour from the first start
        // as measured by hours(), and the peak begins before the first event ends. Otherwise it
        // gives only the peak intensity.
        val peakLabel = if (liveHourly.events.isNotEmpty() && liveHourly.events.first() == liveHourly.prevalentIntensityEvent) {
            if (hourlyVolume > minutelyVolume &&
                liveHourly.peakIntensityEvent.start.hours(liveHourly.firstStart!!.datetime) > 1 &&
                liveHourly.events.first().ends?.let { liveHourly.peakIntensity.start < it.datetime } == true) {
                    localizationProvider.getString("endpoint_max_time", liveHourly.peakCondition.volume!!.str, liveHourly.peakIntensityEvent.start.formatTime())
            } else localizationProvider.getString("endpoint_max", liveHourly.peakIntensity.intensity.getString())
        } else null
        // True when precipitation has already begun. With minutely data this means no minutes
        // remain before its first event; without it, the hourly first start is the forecast's
        // first hour.
        val aboutToStop = liveMinutely?.let { it.intervalBeforeFirst <= 0 } ?: (liveHourly.firstStart?.index == forecast.hourly.firstHourIndex)
        // A null difference (no cached event, or a cached event without a start) makes the live
        // start new, as BEFORE does. So the fresh-start strings below are built for those, or for
        // AFTER when aboutToStop is true; the else branch always returns.
        when (differenceCachedVersusLiveDataFirstStart) {
            TimePosition.BEFORE, null -> {}
            TimePosition.AFTER -> {
                // A later start that has not begun yet is sent as an update with the new start,
                // plus the recorded stop when there is one. Once precipitation is under way, it
                // falls through to the fresh-start wording instead.
                if (!aboutToStop) {
                    substrings.add(localizationProvider.getString("precipitation_update", kindLabel))
                    substrings.add(
                        localizationProvider.getString("precipitation_inactive_update_later_start", firstStart!!.formatTime()).combine(
                            if (firstStop != null) localizationProvider.getString("petrichor_time", firstStop!!.formatTime()) else String.BLANK
                        )
                    )
                    return
                }
            }
            else -> {
                // With an equal start, only a moved stop is reported. Before precipitation begins,
                // the line gives both times; after that, it gives only the new stop. An unchanged
                // or unknown stop adds nothing, leaving substrings empty.
                when (differenceCachedVersusLiveDataFirstStop) {
                    TimePosition.BEFORE, TimePosition.AFTER -> {
                        substrings.add(localizationProvider.getString("precipitation_update", kindLabel))
                        if (!aboutToStop && firstStart != null && firstStop != null) {
                            substrings.add(localizationProvider.getString(
                                if (differenceCachedVersusLiveDataFirstStop == TimePosition.AFTER) "precipitation_inactive_update_later_stop" else "precipitation_inactive_update_earlier_stop",
                                firstStart!!.formatTime(), firstStop!!.formatTime()))
                            return
                        }
                        if (firstStop != null) {
                            substrings.add(localizationProvider.getString(
                                if (differenceCachedVersusLiveDataFirstStop == TimePosition.AFTER) "precipitation_active_update_later_stop" else "precipitation_active_update_earlier_stop",
                                firstStop!!.formatTime()))
                        }
                    }
                    else -> {}
                }
                // Every equal-start case returns here, so the intensity, peak, end and restart
                // text below is built only for new or moved starts.
                return
            }
        }
        // Whenever the minutely stream has a nonzero count, its timing takes precedence over the
        // hourly start.
        if (liveMinutely != null && !liveMinutely.count.isZero()) {
            when {
                // The cases are checked in order, so shared bounds go to the earlier one. For
                // example, 16 minutes gives a rounded clock time, 15 and 10 both give the distant
                // wording, 7 gives near, 3 gives imminent, and 0 or less means precipitation has
                // started.
                liveMinutely.intervalBeforeFirst > 15 -> {
                    liveMinutely.firstStart?.let {
                        substrings.add(
                            localizationProvider.getString(
                                "shortened_precipitation_start_time",
                                kindLabel,
                                it.datetime.roundTo(5).formatTime()
                            )
                        )
                    }
                }
                liveMinutely.intervalBeforeFirst in 10..15 -> {
                    substrings.add(localizationProvider.getString("shortened_precipitation_start_distant", kindLabel, liveMinutely.intervalBeforeFirst.roundTo(5)))
                }
                liveMinutely.intervalBeforeFirst in 5..10 -> {
                    substrings.add(localizationProvider.getString("shortened_precipitation_start_near", kindLabel))
                }
                liveMinutely.intervalBeforeFirst > 0 -> {
                    substrings.add(localizationProvider.getString("shortened_precipitation_start_imminent", kindLabel))
                }
                else -> {
                    substrings.add(localizationProvider.getString("shortened_precipitation_start_active", kindLabel))
                }
            }
            // firstStart now holds the start this headline announces.
            firstStart = liveMinutely.firstStart?.datetime
        } else if (!liveHourly.count.isZero() && liveHourly.firstStart != null) {
            // Hourly starts are announced only within the configured proximity, and the hourly end
            // text further down uses the same limit.
            if (liveHourly.intervalBeforeFirst <= settings.notificationPrecipitationAlert.value.proximity.value) {
                substrings.add(
                    if (liveHourly.intervalBeforeFirst == 0) {
                        localizationProvider.getString("shortened_precipitation_start_current_hour", kindLabel)
                    } else {
                        localizationProvider.getString("condition_single", kindLabel, liveHourly.firstStart!!.datetime.formatTime())
                    }
                )
                firstStart = liveHourly.firstStart?.datetime
            }
        }

        // A start beyond the proximity is not told, so there is no headline to extend.
        if (substrings.isEmpty()) return

        // The intensity note joins the headline at index 0 after a dash. A first intensity whose
        // amount exceeds the prevalent one reads as a decrease; otherwise it reads as an increase.
        if (intensityDiffers && prevalentIntensity != null) prevalentIntensity.first?.let { prevalent ->
            substrings[0] = substrings.first().combine(
                localizationProvider.getString("pintensity_first_" +
                        (if (liveHourly.firstIntensity.intensity.amount > prevalent.amount) "decrease" else "increase")
                        + "_prevalent", liveHourly.firstIntensity.intensity.getString()), StringDivider.DASH)
        }

        // The peak note follows on the same headline, in brackets, after any intensity note.
        if (peakLabel != null) substrings[0] = substrings.first().combine(peakLabel, StringDivider.BRACKET)

        // extend, taken from the first hourly event, chooses the length wording below: at most 1
        // gives short, at most 3 gives medium, and anything larger names a timeframe or day.
        val extend = liveHourly.events.firstOrNull()?.extend

        // The minutely path is taken only when some minute carries precipitation; otherwise the
        // hourly stream alone decides the end.
        val end = if (liveMinutely != null && forecast.minutely.minutes.any { it.hasWeather() && it.weather.isCondition(Macro.PRECIPITATION) }) {
            val hourlyStop = liveHourly.firstStop
            val isPrecipitation = forecast.minutely.firstMinute?.weather?.isCondition(Macro.PRECIPITATION) == true
            // This is the last minute forecast to have precipitation (dry minutes keep no
            // weather). continuingOut is the hourly entry right after that minute's hour, or null
            // if there is none.
            val lastPrecipitation = forecast.minutely.minutes.last { it.hasWeather() && it.weather.isCondition(Macro.PRECIPITATION) }
            val continuingOut = forecast.hourly.hours
                .asSequence()
                .dropWhile { it.time.hr != lastPrecipitation.time.hr }
                .drop(1)
                .firstOrNull()
            // True when the hourly entry after the last wet minute's hour also has precipitation.
            val stopOutsideMinutely = continuingOut?.weather?.isCondition(Macro.PRECIPITATION) ?: false

            // The minute-level stop is used only when neither the minutely stream nor the
            // following hour carries precipitation on. If it is raining now, the line gives the
            // stop time; if not, it describes a short burst and its end time.
            if (!liveMinutely.isContinuingOut() && !stopOutsideMinutely) {
                substrings.add(
                    if (isPrecipitation)
                        localizationProvider.getString("precipitation_stop_imminent").combine(
                            localizationProvider.getString("shortened_time_approximate", lastPrecipitation.time.datetime.roundTo(5).formatTime())
                        )
                    else
                        localizationProvider.getString("precipitation_start_length_short").combine(
                            localizationProvider.getString("precipitation_hard_petrichor", lastPrecipitation.time.datetime.roundTo(5).formatTime())
                        )
                )
                // The stop is the first dry minute, as the streams' stops are their first dry cast.
                lastPrecipitation.time.plus(1)
            } else if (hourlyStop != null && extend != null) {
                // Otherwise the end comes from the hourly first stop, worded according to extend.
                when {
                    extend <= 1 -> {
                        substrings.add(
                            localizationProvider.getString("precipitation_start_${if (isPrecipitation) "active" else "imminent"}_length_short").combine(
                                localizationProvider.getString("time_approximate", hourlyStop.string)
                            )
                        )
                    }
                    extend <= 3 -> {
                        substrings.add(
                            localizationProvider.getString("precipitation_start_${if (isPrecipitation) "active" else "imminent"}_length_medium").combine(
                                localizationProvider.getString("time_approximate", hourlyStop.string)
                            )
                        )
                    }
                    else -> {
                        // For long events the wording names the stop's timeframe, and addIf
                        // appends the distant suffix when that timeframe equals the last wet
                        // minute's.
                        val minuteTF = lastPrecipitation.time.macro.timeframe
                        val hourTF = hourlyStop.macro.timeframe
                        // A stop on a different day from the last minutely minute is named as
                        // tomorrow when daysFromToday is 1; otherwise it is named by weekday, with
                        // overnight stops phrased without a timeframe.
                        if (forecast.minutely.minutes.last().time.day != hourlyStop.day) {
                            val day = forecast.daily.days[hourlyStop.day]
                            if (day.daysFromToday == 1) {
                                substrings.add( localizationProvider.getString("precipitation_stop_${hourTF.strKey}_tomorrow"
                                ))
                            } else {
                                substrings.add(
                                    if (hourTF.isOvernight())
                                        localizationProvider.getString("precipitation_stop_day_overnight", day.time.datetime.date.dayOfWeek.getLocalizedName())
                                    else
                                        localizationProvider.getString("precipitation_stop_day_timeframe", day.time.datetime.date.dayOfWeek.getLocalizedName(), hourTF.getDisplayName())
                                )
                            }
                        } else {
                            substrings.add(
                                localizationProvider.getString(
                                    "precipitation_stop_${hourTF.strKey}" + addIf(
                                        "distant",
                                        hourTF == minuteTF,
                                        Edge.TRAILING
                                    )
                                ).combine(
                                    localizationProvider.getString("time_approximate", hourlyStop.string)
                                )
                            )
                        }
                    }
                }
                // When the end line comes from the hourly stream, the end reported is the hourly
                // first stop.
                hourlyStop
            }
            else null
        } else {
            // Without minutely precipitation, "active" versus "imminent" is decided by the current
            // first hour.
            val isPrecipitation = forecast.hourly.firstHour.weather.isCondition(Macro.PRECIPITATION)

            // Outside the proximity, no end line is added and the end is null, which matches the
            // start rule.
            if (liveHourly.intervalBeforeFirst <= settings.notificationPrecipitationAlert.value.proximity.value) {
                liveHourly.firstStop?.let { hourlyStop ->
                    val previousHour = hourlyStop.plus(-1)
                    if (extend != null) {
                        when {
                            extend <= 1 -> {
                                substrings.add(
                                    localizationProvider.getString("precipitation_start_${if (isPrecipitation) "active" else "imminent"}_length_short").combine(
                                        localizationProvider.getString("time_approximate", hourlyStop.string)
                                    )
                                )
                            }
                            extend <= 3 -> {
                                substrings.add(
                                    localizationProvider.getString("precipitation_start_${if (isPrecipitation) "active" else "imminent"}_length_medium").combine(
                                        localizationProvider.getString("time_approximate", hourlyStop.string)
                                    )
                                )
                            }
                            else -> {
                                // This mirrors the minutely path's long-event wording, but the
                                // timeframe is compared with the hour before the stop, and the day
                                // is checked against today rather than the last minutely minute.
                                val minuteTF = previousHour.macro.timeframe
                                val hourTF = hourlyStop.macro.timeframe

                                if (forecast.daily.today.time.day != hourlyStop.day) {
                                    val day = forecast.daily.days[hourlyStop.day]
                                    if (day.daysFromToday == 1) {
                                        substrings.add(
                                            localizationProvider.getString("precipitation_stop_${hourTF.strKey}_tomorrow")
                                        )
                                    } else substrings.add(
                                        if (hourTF.isOvernight())
                                            localizationProvider.getString("precipitation_stop_day_overnight", day.time.datetime.date.dayOfWeek.getLocalizedName())
                                        else
                                            localizationProvider.getString("precipitation_stop_day_timeframe", day.time.datetime.date.dayOfWeek.getLocalizedName(), hourTF.getDisplayName())
                                    )
                                } else {
                                    substrings.add(
                                        localizationProvider.getString("precipitation_stop_${hourTF.strKey}" + addIf("distant", hourTF == minuteTF, Edge.TRAILING)).combine(
                                            localizationProvider.getString("time_approximate", hourlyStop.string)
                                        )
                                    )
                                }
                            }
                        }
                        hourlyStop
                    } else null
                }
            } else null
        }
        // Replaces the comparison's firstStop with the stop the text reports; with no end line,
        // firstStop becomes null.
        firstStop = end?.datetime

        end?.let { stop ->
            liveHourly.firstRestart?.let { firstRestart ->
                liveHourly.hoursBetweenFirstStopAndRestart?.let { restartInterval ->
                    if (stop.datetime.atStartOfHour().hours(forecast.hourly.firstHour.time.datetime) <= 2 && restartInterval == 1) {
                        // The restart hour is matched by index; if that hour or its probability
                        // percentage is missing, nothing is added.
                        forecast.hourly.hours.firstOrNull { it.time.index == firstRestart.index }?.let { hour ->
                            hour.precipProbability?.let { precipProbability ->
                                precipProbability.pct?.let { pct ->
                                    substrings.add(localizationProvider.getString("precipitation_probability_restart_imminent", pct))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Has a side effect. When a retraction is recorded, it appends the update and the
     * incorrect-forecast note and returns false, so setStrings is skipped and those two lines make
     * up the message. The quoted figure is the highest probability over the first 12 forecast
     * hours, where hours without a percentage count as 0, and it falls back to "0%".
     */
    fun anyPrecipitation(): Boolean {
        isPrecipitationOff?.let {
            substrings.add(localizationProvider.getString("precipitation_update", it.toFormattedString()))
            substrings.add(localizationProvider.getString("precipitation_incorrect").combine(localizationProvider.getString(
                Endpoint.PRECIP_PROBABILITY.value_label(
                    forecast.hourly.hours.take(12).maxByOrNull { it.precipProbability?.pct ?: 0 }?.precipProbability?.str ?: "0%", it
                )
            )))
            return false
        }
        // Otherwise it returns true only when at least one stream has events, which gives
        // setStrings a first event to label.
        if (liveHourly.events.isEmpty() && (liveMinutely == null || liveMinutely.events.isEmpty())) return false

        return true
    }

    fun inQuietHours(): Boolean {
        // With quiet hours switched off in the settings, this always returns false.
        if (settings.notificationPrecipitationAlert.value.withQuietHours) {
            val hourMinuteRange = settings.notificationPrecipitationAlert.value.quietHours
            val currentHour = LocalDateTime.now().hour
            val currentMinute = LocalDateTime.now().minute
            val startHour = hourMinuteRange.first.hour
            val startMinute = hourMinuteRange.first.minute
            val endHour = hourMinuteRange.second.hour
            val endMinute = hourMinuteRange.second.minute
            val now = currentHour * 60 + currentMinute
            val start = startHour * 60 + startMinute
            // Times become minutes since midnight. For 22:00–07:00, start is 1320 and end is 420:
            // 23:30 (1410) and 06:00 (360) are quiet, but 12:00 (720) is not. Equal start and end
            // match no time at all.
            val end = endHour * 60 + endMinute
            // A range whose end is before its start crosses midnight, e.g. 22:00–07:00.
            return if (start <= end) now >= start && now < end else now >= start || now < end
        }
        return false
    }
}
