/*
 * Turns a minute-by-minute precipitation series into localized prose: a long description with
 * optional addendum sentences, a short phrase, and an optional footnote about noteworthy air
 * conditions. Construction drives everything. For wet data, init runs setLong, which picks a
 * headline from when precipitation starts or stops and how often it falls. setLongChanges then
 * adds sentences about intensity and kind changes, and every long line is formatted as a sentence;
 * setShort then adds one short phrase and calls setFootnote. All text comes from
 * localizationProvider keys assembled from fragments such as frequency strKey values and suffixes,
 * joined with combine and append, and it is written straight into the ShortString and LongString
 * objects that get serialized.
 */
package Series.Minute

import Analytics.MeasurementPoint

import Attributes.Conditions.Frequency

import Props.Endpoint

import Series.LongString
import Series.Precip.PEventStream
import Series.Precip.PIntensityCounter
import Series.ShortString

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Cast.forecast

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import libs.Enums.Extrema
import libs.Enums.StringDivider
import libs.Extensions.anyUnique
import libs.Extensions.isMany
import libs.Extensions.isSingle
import libs.Extensions.lowercase
import libs.Extensions.minutesFromNow
import libs.Extensions.plusMinutes
import libs.Extensions.roundTo

import varStrings.BLANK
import varStrings.addIf
import varStrings.append
import varStrings.combine
import varStrings.getAdjective
import varStrings.getString
import varStrings.formatTime
import varStrings.formatTimeRange
import varStrings.isNull
import varStrings.localizationProvider
import varStrings.makeSentence
import varStrings.toFormattedString
import varStrings.trimPeriod
import varStrings.value_range_unit

/**
 * Serializable result holder whose short and long objects are filled only as a side effect of
 * init, so dry data, or a build that threw, keeps whatever the default ShortString and LongString
 * hold plus any lines added before the failure.
 */
@Serializable
class MSeriesSummary(
    val data: MSeriesData,
) {
    /**
     * Serialized under the name short; the private backing object is exposed read-only through the
     * short property.
     */
    @SerialName("short") private val short_: ShortString = ShortString()
    /**
     * Stays null unless setFootnote finds at least one noteworthy air in the wet hours; a later
     * setFootnote call that finds none leaves an earlier value in place.
     */
    var footnote: String? = null
    @SerialName("long") private val long_: LongString = LongString()

    /**
     * Both getters return the backing instances themselves, so callers can change their contents.
     */
    val short: ShortString get() = short_
    val long: LongString get() = long_

    /**
     * Precipitation event stream read through data on every access; all change, peak and kind
     * logic below queries it.
     */
    val pstream: PEventStream get() = data.pstream

    /**
     * Live lists inside short_ and long_: adding through shorts, substrings or addendum changes
     * the serialized objects directly, which is how every builder here writes its output.
     */
    val shorts: MutableList<String> get() = short_.substrings
    val substrings: MutableList<String> get() = long_.substrings
    val addendum: MutableList<String> get() = long_.addendum

    /**
     * Only wet data gets text. Any exception in either step is discarded, so lines added before it
     * stay, the remaining steps are skipped, and setShort never runs when setLong throws;
     * exceptions from the non-null assertions on lastDryMinute or the cast in precipitationSummary
     * end up here.
     */
    init {
        if (data.isWet()) {
            try {
                setLong()
                setShort()
            } catch (_: Exception) { }
        }
    }

    /**
     * Adds at most one headline to substrings, then the change addendum, then sentence-formats
     * both lists. When the first minute is wet the headline says when precipitation pauses or
     * stops, otherwise when it starts and how it continues.
     */
    private fun setLong() {
        // Summary phrase without the air addendum, computed once and reused by the wet-now keys.
        val pcpString = precipitationSummary()
        // Both suffixes depend on whether precipitation continues after the series ends: then keys
        // use soft and pause, otherwise hard and stop, e.g. precipitation_soft_petrichor versus
        // precipitation_hard_petrichor.
        val predictionSuffix = if (data.isWetAfterSeries()) "soft" else "hard"
        val pauseSuffix = if (data.isWetAfterSeries()) "pause" else "stop"

        // Wet right now: describe the ongoing precipitation and when it lets up; the else branch
        // describes an upcoming start.
        if (data.isWetInFirstMinute()) {
            when {
                // Constant frequency needs no timing, only the summary phrase.
                data.precipFrequency.isConstant() -> substrings.add(
                    localizationProvider.getString("next_hour_precipitation_constant", pcpString),
                )
                data.precipFrequency.isPrevalent() || data.precipFrequency.isDivided() -> {
                    val firstRestart = data.firstRestart
                    val firstDry = data.firstDryMinute
                    // Minutes from now until the first dry minute and the first restart; either is
                    // null when the series has no such minute, which sends the code to the general
                    // else branch below.
                    val firstDryAt = firstDry?.datetime?.minutesFromNow()
                    val restartAt = firstRestart?.datetime?.minutesFromNow()

                    // Worked example: dry in 3 minutes and restarting in 15 gives 15 - 3 = 12, at
                    // least 10, so the imminent-pause wording is used; a restart at 10 gives 7 and
                    // falls to the else branch, as does any pause more than 5 minutes away.
                    when {
                        // Precipitation pauses imminently and restarts at least ten minutes later
                        (
                            firstDryAt != null && restartAt != null &&
                                firstDryAt <= 5 && (restartAt - firstDryAt) >= 10
                        ) -> {
                            // Pause sentence, then the restart clause joined by a comma to the
                            // short frequency phrase, then the petrichor time if the series ends
                            // dry. The petrichor argument is evaluated before append checks its
                            // flag, so lastDryMinute must be non-null whenever this branch runs,
                            // even when the last minute is wet.
                            substrings.add(
                                localizationProvider.getString("next_hour_precipitation_sparse_pause_imminent", pcpString).combine(
                                    localizationProvider.getString("precipitation_restart_imminent").combine(
                                        localizationProvider.getString("abbreviated_next_hour_precipitation_${data.precipFrequency.strKey}"),
                                        StringDivider.COMMA,
                                    ),
                                ).append(
                                    localizationProvider.getString(
                                        "precipitation_${predictionSuffix}_petrichor",
                                        data.lastDryMinute!!.datetime.roundTo(5),
                                    ),
                                    data.isDryInLastMinute(),
                                ),
                            )
                        }
                        else -> {
                            // Frequency sentence with the petrichor phrase added after a comma
                            // only when the last minute is dry; petrichorPhrase is still called
                            // first, so the same non-null requirement on lastDryMinute applies.
                            substrings.add(
                                localizationProvider.getString("next_hour_precipitation_${data.precipFrequency.strKey}", pcpString).combine(
                                    petrichorPhrase(predictionSuffix, this),
                                    StringDivider.COMMA,
                                    data.isDryInLastMinute(),
                                ),
                            )
                        }
                    }
                }
                else -> {
                    // Remaining frequencies describe a single pause or stop; with no dry minute in
                    // the series nothing is added here.
                    data.firstDryMinute?.let {
                        // Forecast minute at the time rounded to five minutes
                        val precipCast = it.datetime.minutesFromNow().run {
                            // The offset is the gap between the rounded and the actual minutes
                            // from now, added to the minute's own mindex to find a forecast entry:
                            // if the dry minute is 17 minutes away and rounding puts it 20 minutes
                            // away, the offset is 3 and the entry with index mindex + 3 is used.
                            // Without a match the dry minute itself is kept.
                            val minuteOffset = it.datetime.roundTo(5).minutesFromNow().minus(this)
                            val index = data.forecast.firstOrNull { cast -> cast.index == it.mindex + minuteOffset }
                            return@run (index?.time ?: it)
                        }
                        // Thresholds on the minutes until the dry minute: up to 5 gives the
                        // imminent key, up to 15 gives a minute count passed through roundTo(5),
                        // and anything later names the shortened time of precipCast.
                        val mindex = it.datetime.minutesFromNow()
                        when {
                            mindex <= 5 -> substrings.add(
                                localizationProvider.getString("next_hour_precipitation_sparse_${pauseSuffix}_imminent", pcpString),
                            )
                            mindex <= 15 -> substrings.add(
                                localizationProvider.getString("next_hour_precipitation_sparse_${pauseSuffix}_minutes", pcpString, localizationProvider.getString("x_minutes", mindex.roundTo(5))),
                            )
                            else -> substrings.add(
                                localizationProvider.getString("next_hour_precipitation_bound_${pauseSuffix}_time", pcpString, precipCast.shortenedString),
                            )
                        }
                    }
                }
            }
        } else {
            // Dry right now: describe the start from the first wet minute; nothing is added when
            // the series has no wet minute.
            data.firstWetMinute?.let {
                // Forecast minute at the time rounded to five minutes
                val precipCast = it.datetime.minutesFromNow().run {
                    // Same rounding lookup as in the wet branch, applied to the start minute.
                    val minuteOffset = it.datetime.roundTo(5).minutesFromNow().minus(this)
                    val index = data.forecast.firstOrNull { cast -> cast.index == it.mindex + minuteOffset }
                    return@run (index?.time ?: it)
                }
                // Time the precipitation ends: the forecast entry at lastDry.mindex itself,
                // shifted by the lastDry rounding offset and formatted as a clock time. Null when
                // there is no last dry minute or no entry with that index; timeStr then falls back
                // to the minute's own shortenedString.
                val nextDryTime = data.lastDryMinute?.let { lastDry ->
                    val dryMindex = lastDry.datetime.minutesFromNow()
                    val minuteOffset = lastDry.datetime.roundTo(5).minutesFromNow().minus(dryMindex)
                    data.forecast.firstOrNull { cast -> cast.index == lastDry.mindex }
                        ?.time?.datetime?.plusMinutes(minuteOffset)
                        ?.formatTime()
                }
                val timeStr = nextDryTime ?: data.lastDryMinute?.shortenedString
                // Minutes until the start; the same 5 and 15 minute thresholds as the pause
                // wording choose between imminent, a rounded count and a clock time.
                val mindex = it.datetime.minutesFromNow()

                substrings.add(
                    if (mindex <= 5) {
                        localizationProvider.getString("precipitation_start_imminent", precipitationSummary())
                    } else {
                        (
                            if (mindex <= 15) {
                                localizationProvider.getString("precipitation_start_minutes", precipitationSummary(), localizationProvider.getString("x_minutes", it.datetime.minutesFromNow().roundTo(5)))
                            } else {
                                localizationProvider.getString("precipitation_start_time", precipitationSummary(), precipCast.shortenedString)
                            }
                        ).combine(
                            when (data.precipFrequency) {
                                // The continuation after the start clause depends on frequency:
                                // BOUND names when it ends, SPARSE uses a fixed imminent-end
                                // sentence, and others add the short frequency phrase plus the
                                // petrichor time. For BOUND and SPARSE, a series still wet at its
                                // last minute contributes a blank.
                                Frequency.BOUND -> if (data.isDryInLastMinute()) {
                                        localizationProvider.getString("precipitation_${predictionSuffix}_petrichor_sentence", timeStr ?: data.lastDryMinute!!.shortenedString)
                                    } else {
                                        String.BLANK
                                    }
                                Frequency.SPARSE -> if (data.isDryInLastMinute()) {
                                    localizationProvider.getString("precipitation_${predictionSuffix}_petrichor_imminent_sentence")
                                } else {
                                    String.BLANK
                                }
                                else -> localizationProvider.getString("abbreviated_next_hour_precipitation_${data.precipFrequency.strKey}").combine(
                                    petrichorPhrase(predictionSuffix, this),
                                    StringDivider.COMMA,
                                    data.isDryInLastMinute(),
                                )
                            },
                        )
                    },
                )
            }
        }

        // Change sentences are added before the formatting loops so they are turned into sentences
        // too.
        setLongChanges(this)
        // Replaces each entry in place with its makeSentence form; this has to stay the last step,
        // since lines added afterwards would stay unformatted.
        for (i in long_.substrings.indices) long_.substrings.set(i, long_.substrings[i].makeSentence())
        for (i in long_.addendum.indices) long_.addendum.set(i, long_.addendum[i].makeSentence())
    }

    /**
     * Petrichor clause for the given suffix at the last dry minute rounded to 5; it throws if
     * lastDryMinute is null, and the exception is swallowed in init.
     */
    private fun petrichorPhrase(predictionSuffix: String, summary: MSeriesSummary): String {
        return localizationProvider.getString(
            "precipitation_${predictionSuffix}_petrichor",
            summary.data.lastDryMinute!!.datetime.roundTo(5),
        )
    }
    /**
     * Adds addendum sentences about how intensity and kind change, only when the stream reports
     * any change. In order it writes an optional kind-change line, one intensity line built from
     * an intro, a peak or low part and a prevalent part, and an optional list of further kinds.
     */
    private fun setLongChanges(summary: MSeriesSummary) {
        if (summary.pstream.anyChanges()) {
            // Defaults to the peak intensity; justPeak is true when that event starts before the
            // prevalent intensity, so the peak is mentioned first.
            var peakPEvent: PIntensityCounter = summary.pstream.peakIntensity
            var peakPCondition: Precipitation = summary.pstream.peakCondition
            var justPeak: Boolean = summary.pstream.prevalentIntensity.start > summary.pstream.peakIntensityEvent.start
            var peakPrevalent: Boolean = summary.pstream.isPeakIntensityPrevalent()

            // If the peak is instant, the lowest intensity takes its place and all four values are
            // recomputed from the nadir, which later selects the decrease wording.
            if (summary.pstream.isPeakIntensityInstant()) {
                peakPEvent = summary.pstream.nadirIntensity
                peakPCondition = summary.pstream.nadirCondition
                justPeak = summary.pstream.prevalentIntensity.start > summary.pstream.nadirIntensityEvent.start
                peakPrevalent = summary.pstream.isNadirIntensityPrevalent()
            }

            // True only when the prevalent intensity is MAINLY and instant and either the kind
            // never changes or the prevalent kind is also MAINLY and instant; a true value
            // suppresses the intro.
            val trivialChanges = !(
                (summary.pstream.anyChangeInKind() && (summary.pstream.prevalendKind.occurrence != Occurrence.MAINLY || !summary.pstream.isPrevalentKindInstant())) ||
                    summary.pstream.prevalentIntensity.occurrence != Occurrence.MAINLY || !summary.pstream.isPrevalentIntensityInstant()
                )
            // True when the prevalent kind is at least MAINLY and instant, or the precipitation is
            // not mixed; it gates the kind-change line.
            val justPrevalent = (summary.pstream.prevalendKind.occurrence >= Occurrence.MAINLY && summary.pstream.isPrevalentKindInstant()) || !summary.pstream.isPrecipitationMixed()
            val prevalentAndMixed = summary.pstream.prevalendKind.occurrence >= Occurrence.MAINLY && summary.pstream.isPrevalentKindInstant() && summary.pstream.isPrecipitationMixed()

            // Highest and lowest measured precipitation intensity, used as bracketed figures; the
            // 0.001 argument is passed through to analytics.min.
            val maxEndpoint = summary.data.analytics.max(Endpoint.PRECIP_INTENSITY)
            val minEndpoint = summary.data.analytics.min(Endpoint.PRECIP_INTENSITY, 0.001)

            // Intro clause naming the first condition, built only for non-trivial changes of
            // unmixed precipitation whose first intensity is not average; the key gains the
            // prevalent fragment when the prevalent intensity is instant. Otherwise blank, and the
            // isNull checks below then pick full condition names.
            val pchangeIntro = if (!trivialChanges && !summary.pstream.isPrecipitationMixed() && !summary.pstream.firstIntensityEvent.intensity.isAverageIntensity()) {
                localizationProvider.getString(
                    "pchange_start${"prevalent".addIf(summary.pstream.isPrevalentIntensityInstant(), Edge.TRAILING)}",
                    summary.pstream.firstCondition.descriptiveFullMicro,
                )
            } else {
                String.BLANK
            }
            // Since justPrevalent already holds for unmixed precipitation, this line is built only
            // for mixed precipitation whose prevalent kind is not both at least MAINLY and
            // instant; null means no kind-change line.
            val pkindChange: String? = if (!justPrevalent && summary.pstream.isPrecipitationMixed()) {
                pkindChange(summary, summary.pstream.doPKindsOverlap())
            } else {
                null
            }
            // Equality check on the selected event: it matches after the nadir swap above, or when
            // peak and nadir compare equal, and then the decrease wording with a min-to-max range
            // is used. The noun is the full condition when there is no intro or the kind differs
            // from the event it is compared with (first intensity if justPeak, else prevalent),
            // otherwise the intensity word. Bound events show their first timespan as a range,
            // others a relative start.
            val pchangePeak = if (peakPEvent == summary.pstream.nadirIntensity) {
                pchangeRange(
                    localizationProvider.getString(
                        "${"shortened".addIf(summary.pstream.numLevels(Extrema.MIN).isSingle(), Edge.LEADING)}pintensity_decrease_${peakPEvent.frequency.strKey}",
                        if (pchangeIntro.isNull() || (justPeak && summary.pstream.firstIntensity.kind != peakPEvent.kind) || (!justPeak && summary.pstream.prevalentIntensity.kind != peakPEvent.kind)) {
                            peakPCondition.descriptiveFullMicro
                        } else {
                            peakPEvent.intensity.getString()
                        },
                        if (peakPEvent.frequency.isBound()) {
                            LocalDateTime.formatTimeRange(peakPEvent.timespans.first().start, peakPEvent.timespans.first().end)
                        } else {
                            peakPEvent.start.formatTime(relative = true)
                        },
                    ),
                    maxEndpoint,
                    minEndpoint,
                )
            } else {
                // Peak wording with max or range figures from pchangeMetrics; for a bound peak
                // that does not come first, the key gains the lowercased timeframe of its first
                // timespan's start.
                pchangeMetrics(
                    localizationProvider.getString(
                        "pintensity_${peakPEvent.frequency.strKey}${lowercase(peakPEvent.timespans.first().start.macro.timeframe).addIf(peakPEvent.frequency.isBound() && !justPeak, Edge.TRAILING)}",
                        if (pchangeIntro.isNull() || (justPeak && summary.pstream.firstIntensity.kind != peakPEvent.kind) || (!justPeak && summary.pstream.prevalentIntensity.kind != peakPEvent.kind)) {
                            peakPCondition.descriptiveFullMicro
                        } else {
                            peakPEvent.intensity.getString()
                        },
                        peakPEvent.start.formatTime(relative = true),
                    ),
                    maxEndpoint,
                    minEndpoint,
                    peakPEvent,
                )
            }

            // Prevalent clause. When the selected event is itself prevalent it describes that
            // event with a pchange_prevalent key, otherwise the prevalent condition, adding
            // nclause when the peak comes first and plus when the prevalent intensity is mainly.
            // Figures are appended only when peakPrevalent is true, through the justPeak
            // parameter.
            val pchangeAverage = pchangeMetrics(
                localizationProvider.getString(
                    if (peakPEvent.frequency.isPrevalent()) {
                        "pchange_prevalent${"plus".addIf(summary.pstream.prevalentIntensity.occurrence.mainly, Edge.TRAILING)}"
                    } else {
                        "${"nclause".addIf(justPeak, Edge.LEADING)}pchange${"prevalent".addIf(summary.pstream.prevalentIntensity.occurrence.isPrevalent(), Edge.NONE)}${"plus".addIf(summary.pstream.prevalentIntensity.occurrence.mainly, Edge.TRAILING)}"
                    },
                    if (peakPEvent.frequency.isPrevalent()) { peakPEvent.intensity.getString() } else { summary.pstream.prevalentCondition.descriptiveFullMicro },
                    if (peakPEvent.frequency.isPrevalent()) { peakPEvent.start.formatTime(relative = true) } else { summary.pstream.prevalentIntensity.start.formatTime(relative = true) },
                ),
                maxEndpoint,
                minEndpoint,
                peakPEvent,
                justPeak = peakPrevalent,
            )

            // The kind-change line, if any, precedes the intensity line.
            pkindChange?.let { summary.addendum.add(it) }

            // Order follows time: when the peak starts first, intro then peak then prevalent
            // clause; otherwise intro and prevalent clause first and the peak last. Each join is
            // conditional: the peak part only when the peak is not prevalent, the comma-joined
            // prevalent part only when the prevalent intensity is not instant.
            if (justPeak) {
                summary.addendum.add(
                    pchangeIntro.append(pchangePeak, !peakPrevalent).combine(
                        pchangeAverage,
                        StringDivider.COMMA,
                        !summary.pstream.isPrevalentIntensityInstant(),
                    ),
                )
            } else {
                summary.addendum.add(
                    pchangeIntro.combine(
                        pchangeAverage,
                        StringDivider.COMMA,
                        !summary.pstream.isPrevalentIntensityInstant(),
                    ).combine(pchangePeak, condition = !peakPrevalent),
                )
            }

            // For unmixed precipitation that still mixes rain kinds, names the kinds not already
            // covered by the first, peak and prevalent conditions.
            if (!summary.pstream.isPrecipitationMixed() && summary.pstream.isRainMixed()) {
                val allKinds = listOf(
                    summary.pstream.firstCondition.kind,
                    peakPCondition.kind,
                    summary.pstream.prevalentCondition.kind,
                ).distinct()
                // Only when the stream counted more kinds than the up to three already named.
                if (allKinds.size < summary.pstream.kindCounters.size) {
                    // Leftover kinds ordered by priority, highest first; the counter with the most
                    // total time among them supplies the frequency used in the key.
                    val rest = summary.pstream.kindCounters.map { it.kind }.anyUnique(allKinds).sortedByDescending { it.priority }
                    val restKindCounter = summary.pstream.kindCounters.sortedByDescending { it.totalTime }.first { rest.contains(it.kind) }
                    val restFrequency = restKindCounter.frequency

                    if (rest.isNotEmpty()) {
                        summary.addendum.add(
                            localizationProvider.getString(
                                "shortened_condition_additional_${restFrequency.strKey}",
                                when (rest.size) {
                                    // Two or three leftovers are listed in full; one, or four and
                                    // more, mention only the highest-priority kind.
                                    2 -> localizationProvider.getString("conditions_double", rest.first(), rest.last())
                                    3 -> localizationProvider.getString("conditions_treble", rest[0], rest[1], rest[2])
                                    else -> rest.first().toFormattedString()
                                },
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds one comma-joined line about the two leading kinds, taking the second from
     * kindCounters[1], so at least two counters are needed. With an instant prevalent kind the
     * line leads with that kind and adds the second counter's kind, with frequency wording when
     * the kinds overlap. Otherwise it names the first kind and when the prevalent kind takes over,
     * and the overlapping and non-overlapping forms of that case build the same text.
     */
    private fun pkindChange(summary: MSeriesSummary, overlap: Boolean): String {
        val restKindCounter = summary.pstream.kindCounters[1]
        when {
            overlap -> {
                if (summary.pstream.isPrevalentKindInstant()) {
                    return localizationProvider.getString(
                        "condition_first${
                            "prevalent".addIf(
                                summary.pstream.prevalendKind.occurrence.isPrevalent(),
                                Edge.TRAILING,
                            )
                        }${
                            "plus".addIf(
                                summary.pstream.prevalendKind.occurrence.mainly,
                                Edge.TRAILING,
                            )
                        }",
                        summary.pstream.prevalendKind.kind.simplify().toFormattedString(),
                    ).combine(
                        localizationProvider.getString(
                            "shortened_condition_additional_${restKindCounter.frequency.strKey}",
                            restKindCounter.kind.simplify().toFormattedString(),
                        ),
                        StringDivider.COMMA,
                    )
                } else {
                    return localizationProvider.getString(
                        "condition_first",
                        summary.pstream.firstKind.kind.simplify().toFormattedString(),
                    ).combine(
                        localizationProvider.getString(
                            "condition_second${
                                "prevalent".addIf(
                                    summary.pstream.prevalendKind.occurrence.isPrevalent(),
                                    Edge.TRAILING,
                                )
                            }${
                                "plus".addIf(
                                    summary.pstream.prevalendKind.occurrence.mainly,
                                    Edge.TRAILING,
                                )
                            }",
                            summary.pstream.prevalendKind.kind.simplify().toFormattedString(),
                            summary.pstream.prevalendKind.start.formatTime(relative = true),
                        ),
                        StringDivider.COMMA,
                    )
                }
            }
            else -> {
                if (summary.pstream.isPrevalentKindInstant()) {
                    return localizationProvider.getString(
                        "condition_first${
                            "prevalent".addIf(
                                summary.pstream.prevalendKind.occurrence.isPrevalent(),
                                Edge.TRAILING,
                            )
                        }${
                            "plus".addIf(
                                summary.pstream.prevalendKind.occurrence.mainly,
                                Edge.TRAILING,
                            )
                        }",
                        summary.pstream.prevalendKind.kind.simplify().toFormattedString(),
                    ).combine(
                        localizationProvider.getString(
                            "condition_second",
                            restKindCounter.kind.simplify().toFormattedString(),
                        ),
                        StringDivider.COMMA,
                    )
                } else {
                    return localizationProvider.getString(
                        "condition_first",
                        summary.pstream.firstKind.kind.simplify().toFormattedString(),
                    ).combine(
                        localizationProvider.getString(
                            "condition_second${
                                "prevalent".addIf(
                                    summary.pstream.prevalendKind.occurrence.isPrevalent(),
                                    Edge.TRAILING,
                                )
                            }${
                                "plus".addIf(
                                    summary.pstream.prevalendKind.occurrence.mainly,
                                    Edge.TRAILING,
                                )
                            }",
                            summary.pstream.prevalendKind.kind.simplify().toFormattedString(),
                            summary.pstream.prevalendKind.start.formatTime(relative = true),
                        ),
                        StringDivider.COMMA,
                    )
                }
            }
        }
    }

    /**
     * Appends, in brackets, a maximum value and its time, preferring peak over max; returns the
     * string unchanged when justPeak is false and appends a blank when both points are null.
     */
    private fun pchangeMax(
        string: String,
        max: MeasurementPoint?,
        peak: MeasurementPoint? = null,
        justPeak: Boolean = true,
    ): String {
        if (justPeak.not()) return string
        val max2 = peak ?: max
        return string.combine(
            max2?.run { localizationProvider.getString("endpoint_max_time", point.str, time.shortenedString) } ?: String.BLANK,
            StringDivider.BRACKET,
        )
    }

    /**
     * Appends, in brackets, a precipitation intensity range from the low to the high point, each
     * taken from the peak arguments when present; blank when either end is missing, unchanged when
     * justPeak is false.
     */
    private fun pchangeRange(
        string: String,
        max: MeasurementPoint?,
        min: MeasurementPoint?,
        peak: MeasurementPoint? = null,
        peakMin: MeasurementPoint? = null,
        justPeak: Boolean = true,
    ): String {
        if (justPeak.not()) return string
        val max2 = peak ?: max
        val min2 = peakMin ?: min
        return string.combine(
            if (max2 != null && min2 != null) {
                value_range_unit(
                    endpoint = Endpoint.PRECIP_INTENSITY,
                    lowVal = min2.point.dec,
                    hiVal = max2.point.dec,
                )
            } else {
                String.BLANK
            },
            StringDivider.BRACKET,
        )
    }

    /**
     * Chooses the figure style: max-only when there is no high point or the event's intensity is
     * high, otherwise a range. Example: a moderate event with low 0.5 and high 3.0 gets a 0.5 to
     * 3.0 range, while a high-intensity event with high 8.0 gets only that maximum and its time.
     */
    private fun pchangeMetrics(
        string: String,
        max: MeasurementPoint?,
        min: MeasurementPoint?,
        peakEvent: PIntensityCounter,
        peak: MeasurementPoint? = null,
        peakMin: MeasurementPoint? = null,
        justPeak: Boolean = true,
    ): String {
        if (justPeak.not()) return string
        // Peak points override the overall ones; the resolved values are passed on as the peak
        // arguments so the callee uses them.
        val max2 = if (peak == null) max else peak
        val min2 = if (peakMin == null) min else peakMin
        return if (max2 == null || peakEvent.intensity.isHighIntensity()) {
            pchangeMax(string, max, max2, true)
        } else {
            pchangeRange(string, max, min, max2, min2)
        }
    }

    /**
     * Adds one short phrase: the bare summary for constant precipitation, otherwise the frequency
     * key around the summary, joined with an air phrase naming a single air, or the first and last
     * when there are several. The footnote is refreshed afterwards.
     */
    private fun setShort() {
        shorts.add(
            data.precipFrequency.run {
                if (isConstant()) {
                    precipitationSummary()
                } else {
                    localizationProvider.getString("shortened_condition_$strKey", precipitationSummary(false)).combine(
                        if (data.airs.isNotEmpty()) {
                            if (data.airs.size == 1) {
                                localizationProvider.getString("condition_additional", data.airs.first().getAdjective())
                            } else {
                                localizationProvider.getString("conditions_double_additional", data.airs.first().getAdjective(), data.airs.last().getAdjective())
                            }
                        } else {
                            String.BLANK
                        },
                    )
                }
            },
        )
        setFootnote()
    }

    /**
     * Keeps at most two airs: the noteworthy movement with the highest intensity ordinal and the
     * noteworthy moisture with the highest feeling ordinal, movement first; on ties maxByOrNull
     * keeps the earliest.
     */
    private fun List<Air>.filterNoteworthyAirs(): List<Air> {
        val movements = filterIsInstance<Air.Movement>()
            .filter { it.isNoteworthy() }
            .maxByOrNull { it.intensity.ordinal }

        val moistures = filterIsInstance<Air.Moisture>()
            .filter { it.isNoteworthy() }
            .maxByOrNull { it.feeling.ordinal }

        return listOfNotNull(movements, moistures)
    }

    /**
     * Reads the shared forecast rather than data: gathers the airs of every hour listed in
     * minutely.wetHourIndices and builds the footnote from the noteworthy ones. Public, so it can
     * be rerun, and it assigns only when something is found.
     */
    fun setFootnote() {
        val wetHourAirs = mutableListOf<Air>()

        forecast.minutely.wetHourIndices?.forEach {
            // Indices must be valid positions in hourly.hours; airs repeated across hours do no
            // harm since only the strongest of each type survives.
            wetHourAirs.addAll(forecast.hourly.hours[it].weather.airs)
        }

        val airs = wetHourAirs.filterNoteworthyAirs()

        if (airs.isNotEmpty()) {
            // With at most two airs, first and last are the movement and the moisture; the pair
            // phrase has its period trimmed before being nested in the additional-condition
            // phrase.
            footnote = if (airs.size.isMany()) {
                localizationProvider.getString(
                    "condition_additional",
                    localizationProvider.getString("conditions_double", airs.first().getAdjective(), airs.last().getAdjective()).trimPeriod(),
                )
            } else {
                localizationProvider.getString("condition_additional", airs.first().getAdjective())
            }
        }
    }

    /**
     * Adds the air conditions from data to a phrase: a single air is paired with it through
     * conditions_double, several add the first and last as an additional pair, and none returns
     * the phrase unchanged. Reached only through precipitationSummary with includeAddendum set.
     */
    private fun append(s: String): String {
        return if (data.airs.isNotEmpty()) {
            if (data.airs.size == 1) {
                localizationProvider.getString("conditions_double", s, data.airs.first().getAdjective())
            } else {
                s.combine(localizationProvider.getString("conditions_double_additional", data.airs.first().getAdjective(), data.airs.last().getAdjective()))
            }
        } else {
            s
        }
    }

    /**
     * Names the precipitation from most specific to most general. Without changes it is the full
     * description of the first event. With kind changes, a MAINLY and instant prevalent kind gives
     * the prevalent condition (only the first kind's name if intensity is not also MAINLY and
     * instant); mixed precipitation gives the generic label, otherwise the simplified first kind.
     * With only intensity changes, a MAINLY and instant prevalent intensity gives the prevalent
     * condition, else the first kind.
     */
    private fun precipitationSummary(includeAddendum: Boolean = false): String {
        // Requires a non-empty event list whose first condition is a Precipitation; otherwise this
        // throws and the build in init stops.
        val precipCondition = pstream.events.first().condition as Precipitation
            val summary = if (pstream.anyChanges()) {
                if (pstream.anyChangeInKind()) {
                    if (pstream.prevalendKind.occurrence == Occurrence.MAINLY && pstream.isPrevalentKindInstant()) {
                        if (pstream.prevalentIntensity.occurrence == Occurrence.MAINLY && pstream.isPrevalentIntensityInstant()) {
                            pstream.prevalentCondition.descriptiveFullMicro
                        } else {
                            precipCondition.kind.toFormattedString()
                        }
                    } else if (pstream.isPrecipitationMixed()) {
                        Macro.PRECIPITATION.descriptiveLabel
                    } else {
                        precipCondition.kind.simplify().toFormattedString()
                    }
                } else if (pstream.prevalentIntensity.occurrence == Occurrence.MAINLY && pstream.isPrevalentIntensityInstant()) {
                    pstream.prevalentCondition.descriptiveFullMicro
                } else {
                    precipCondition.kind.toFormattedString()
                }
            } else {
                precipCondition.descriptiveFullMicro
            }

        return if (includeAddendum) {
            append(summary)
        } else {
            summary
        }
    }
}
