package Series.Day

import Attributes.Conditions.Frequency
import Props.Endpoint
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.Level
import Props.Levels.ProbabilityLevel
import Series.Coverage.DSeriesCoverage
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import kotlinx.serialization.Serializable
import libs.Enums.StringDivider
import libs.Extensions.getLocalizedName
import libs.Extensions.isMany
import libs.Extensions.isSingle
import varStrings.BLANK
import varStrings.addIf
import varStrings.combine
import varStrings.dropPeriod
import varStrings.localizationProvider
import varStrings.makeSentence
import varStrings.noun
import varStrings.toFormattedString
import varStrings.upperFirst
import varStrings.value_label

/**
 * Builds per-endpoint summary sentences for a multi-day forecast from its coverage and data.
 */
@Serializable
class DSeriesSummary(
    private val coverage: DSeriesCoverage,
    private val data: DSeriesData
) {
    /**
     * Walks the endpoints in declaration order and appends localized sentences to levels for each
     * endpoint present in the max analytics.
     */
    private fun setLevels() {
        Endpoint.entries.forEach { endpoint ->
            data.analytics.max.levels.entries.firstOrNull { it.key == endpoint }?.let { entry ->
                val positives = entry.value.filter { it.level.isPositiveNoteworthy(endpoint) }.sortedBy { it.level.priority }
                // positives are sorted ascending and negatives descending, so first() gives the
                // lowest-priority positive and the highest-priority negative.
                val negatives = entry.value.filter { it.level.isNegativeNoteworthy(endpoint) }.sortedByDescending { it.level.priority }

                // Same ordering for the min/max split: minNegatives ascending, maxNegatives
                // descending.
                val minNegatives = entry.value.filter { it.level.isMinNegativeNoteworthy(endpoint) }.sortedBy { it.level.priority }
                val maxNegatives = entry.value.filter { it.level.isMaxNegativeNoteworthy(endpoint) }.sortedByDescending { it.level.priority }

                // Only the first prevalent entry counts. Without one, no worst case can be chosen,
                // because both passes compare against it.
                val prevalentLevel = entry.value.firstOrNull { it.occurrence.isPrevalent }

                // Worst case that outranks the prevalent level; the frequency is kept only when determined
                var maxWorstCounter = maxNegatives.firstOrNull()
                var maxFreq: Frequency? = null
                maxWorstCounter?.let { maxWorst ->
                    if (prevalentLevel != null && maxWorst.level.priority > prevalentLevel.level.priority) {
                        // A frequency that is not determined is stored as null.
                        maxFreq = data.frequency(maxWorst.level, endpoint).takeIf { it?.isDetermined == true }
                        // The counter is dropped when the worst level equals the lowest-priority
                        // positive level. maxFreq stays set in that case, so the min pass below
                        // may still overwrite it.
                        if (maxWorst.level == positives.firstOrNull()?.level) maxWorstCounter = null
                    } else maxWorstCounter = null
                }
                if (maxWorstCounter == null) {
                    // This fallback runs only when no max worst case survived. It assigns maxFreq
                    // even when the frequency is undetermined (null), replacing any value left
                    // from the max pass.
                    minNegatives.firstOrNull()?.let { lvlcsec ->
                        if (prevalentLevel != null && lvlcsec.level.priority > prevalentLevel.level.priority) {
                            val freq = data.frequency(lvlcsec.level, endpoint).takeIf { it?.isDetermined == true }
                            // The frequency is recorded even when the counter is rejected here.
                            // Sentence parts that test only worstCaseFreq still react to it.
                            if (lvlcsec.level != positives.firstOrNull()?.level) { maxWorstCounter = lvlcsec }
                            maxFreq = freq
                        }
                    }
                }

                // Copied into vals so the null checks further down can smart-cast. The vars are
                // captured and reassigned inside lambdas, which blocks smart casts on them.
                val worstCaseCounter = maxWorstCounter
                val worstCaseFreq = maxFreq

                // Records the levels mentioned for this endpoint, so the contrast step knows which
                // sides were already covered.
                val levelCollector = mutableListOf<Level>()

                // Nothing is added for an endpoint without a max value.
                data.analytics.max.max(endpoint)?.also { maxpv ->
                    val percentage = entry.value.firstOrNull { it.occurrence.isPrevalent }
                    val isPositiveNoteworthy: Boolean

                    if (percentage != null) {
                        levelCollector.add(percentage.level)
                        isPositiveNoteworthy = percentage.level.isPositiveNoteworthy(endpoint)

                        // The label lets return@discard leave only this block. A worst-case
                        // sentence therefore replaces the plain summary, and the contrast step
                        // after the if/else still runs.
                        run discard@{
                            if (worstCaseFreq != null) {
                                worstCaseCounter?.also { worstCase ->
                                    levelCollector.add(worstCase.level)
                                    // True when both levels fall on the same side: both
                                    // positive-noteworthy or both not. The two doubleExpansion
                                    // flags below split on isSparse, so at most one of the two
                                    // peak clauses is flagged.
                                    val alsoPositiveNoteworthy = isPositiveNoteworthy == worstCase.level.isPositiveNoteworthy(endpoint)
                                    levels.getOrPut(endpoint) { mutableListOf() }.add(
                                        when (endpoint) {
                                            Endpoint.CLOUD_COVER -> {
                                                // Cloud cover uses summary() for the worst level and
                                                // names no weekday, unlike the branches below.
                                                localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.summary(endpoint))
                                                    .combine(localizationProvider.getString("shortened_condition_${worstCaseFreq.strKey}", worstCase.level.summary()), StringDivider.COMMA)
                                            }
                                            // For this endpoint the level must be a
                                            // ProbabilityLevel; any other type throws
                                            // ClassCastException at the cast.
                                            Endpoint.PRECIP_PROBABILITY -> {
                                                (percentage.level as ProbabilityLevel).shortenedSummary(endpoint, data.pkind)
                                                    .combine(localizationProvider.getString("shortened_condition_${worstCaseFreq.strKey}", worstCase.level.abbreviatedSummary), StringDivider.COMMA)
                                            }
                                            Endpoint.UV_INDEX -> {
                                                localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.shortenedSummary(endpoint))
                                                    .combine(localizationProvider.getString(if (worstCaseFreq.isSparse) "condition_day_single" else "shortened_condition_${worstCaseFreq.strKey}", worstCase.level.shortenedSummary(endpoint), worstCase.first.datetime.dayOfWeek.getLocalizedName()), StringDivider.COMMA)
                                            }
                                            else -> {
                                                localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.shortenedSummary(endpoint))
                                                    .combine(localizationProvider.getString(if (worstCaseFreq.isSparse) "condition_day_single" else "shortened_condition_${worstCaseFreq.strKey}", worstCase.level.abbreviatedShortSummary, worstCase.first.datetime.dayOfWeek.getLocalizedName()), StringDivider.COMMA)
                                            }
                                        }.combine(
                                            localizationProvider.getString("endpoint_peak_day_sentence", endpoint.value_label(maxpv.point, data.pkind), maxpv.time.datetime.date.dayOfWeek.getLocalizedName()),
                                            doubleExpansion = alsoPositiveNoteworthy && !worstCaseFreq.isSparse
                                        ).combine(
                                            localizationProvider.getString("shortened_endpoint_peak_day_sentence", endpoint.value_label(maxpv.point, data.pkind)),
                                            doubleExpansion = alsoPositiveNoteworthy && worstCaseFreq.isSparse
                                        )
                                    )
                                    return@discard
                                }
                            }
                            val maxLevel = maxpv.point.level
                            // The peak is appended as a pure summary only when its level exists,
                            // sits on the prevalent level's side and differs from it.
                            val isPureSummary = maxLevel != null && isPositiveNoteworthy == maxLevel.isPositiveNoteworthy(endpoint) && maxLevel != percentage.level
                            levels.getOrPut(endpoint) { mutableListOf() }.add(
                                (if (endpoint == Endpoint.PRECIP_PROBABILITY) {
                                    (percentage.level as ProbabilityLevel).shortenedSummary(endpoint, data.pkind).makeSentence()
                                } else {
                                    localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.summary(endpoint))
                                }).combine(
                                    data.analytics.max.max(endpoint)?.let {
                                        localizationProvider.getString("endpoint_peak_day_phrase", endpoint.value_label(maxpv.point, data.pkind), maxpv.time.datetime.dayOfWeek.getLocalizedName())
                                    } ?: String.BLANK,
                                    StringDivider.COMMA,
                                    isPureSummary
                                )
                            )
                        }
                    } else {
                        // No prevalent level: describe the week by its worst levels instead
                        val total = maxNegatives.sumOf { it.count }
                        // Prevalence is judged from the combined count of all negative levels
                        // against the forecast length. Example: counts 2 and 3 give total 5,
                        // checked against data.forecast.size.
                        val occurrence = Occurrence.get(total, data.forecast.size)
                        // This needs more than one negative level and a prevalent combined count.
                        // Otherwise the min-side description is tried.
                        if (maxNegatives.size.isMany && occurrence.isPrevalent) {
                            // first() is the highest-priority negative level, given the descending
                            // sort. A null firstNegativeMax adds nothing, leaving the fallback
                            // below to run.
                            maxNegatives.first().level.firstNegativeMax?.let { firstNegativeMax ->
                                levels.getOrPut(endpoint) { mutableListOf() }.add(
                                    localizationProvider.getString("shortened_condition_" + occurrence.strKey + "week".addIf(firstNegativeMax is Cloudiness || firstNegativeMax is Clarity, Edge.TRAILING), firstNegativeMax.shortenedSummary(endpoint))
                                        .combine(
                                            if (worstCaseFreq != null && worstCaseCounter != null) {
                                                localizationProvider.getString(if (worstCaseFreq.isSparse) "condition_day_single" else "shortened_condition_${worstCaseFreq.strKey}", worstCaseCounter.level.abbreviatedShortSummary, worstCaseCounter.first.datetime.dayOfWeek.getLocalizedName())
                                            } else String.BLANK,
                                            StringDivider.COMMA
                                        ).combine(
                                            localizationProvider.getString(
                                                "endpoint_peak_day_" + (if (worstCaseFreq != null) "sentence" else "phrase"),
                                                if (endpoint != Endpoint.PRECIP_PROBABILITY && endpoint != Endpoint.THUNDER_PROBABILITY) endpoint.value_label(maxpv.point, data.pkind)
                                                else localizationProvider.getString("x_probability", maxpv.point.str),
                                                maxpv.time.datetime.dayOfWeek.getLocalizedName()
                                            ),
                                            if (worstCaseFreq != null) StringDivider.DASH else StringDivider.COMMA,
                                            worstCaseFreq != null && !worstCaseFreq.isSparse || worstCaseFreq == null
                                        ).combine(
                                            endpoint.value_label(maxpv.point, data.pkind),
                                            StringDivider.BRACKET,
                                            worstCaseFreq != null && worstCaseFreq.isSparse
                                        )
                                )
                            }
                        } else {
                            // The min-side description needs a min value and a prevalent combined
                            // count of min-negative levels.
                            data.analytics.min.min(endpoint)?.let { minpv ->
                                val minTotal = minNegatives.sumOf { it.count }
                                val minOccurrence = Occurrence.get(minTotal, data.forecast.size)
                                if (minOccurrence.isPrevalent) {
                                    minNegatives.first().level.firstNegativeMin?.let { firstNegativeMin ->
                                        levels.getOrPut(endpoint) { mutableListOf() }.add(
                                            localizationProvider.getString("shortened_condition_" + minOccurrence.strKey + "week".addIf(firstNegativeMin is Cloudiness || firstNegativeMin is Clarity, Edge.TRAILING), firstNegativeMin.shortenedSummary(endpoint))
                                                .combine(
                                                    if (worstCaseFreq != null && worstCaseCounter != null) {
                                                        localizationProvider.getString(if (worstCaseFreq.isSparse) "condition_day_single" else "shortened_condition_${worstCaseFreq.strKey}", worstCaseCounter.level.abbreviatedShortSummary, worstCaseCounter.first.datetime.dayOfWeek.getLocalizedName())
                                                    } else String.BLANK,
                                                    StringDivider.COMMA
                                                ).combine(
                                                    localizationProvider.getString("endpoint_nadir_day_sentence", minpv.time.datetime.dayOfWeek.getLocalizedName(), endpoint.value_label(minpv.point, data.pkind)),
                                                    doubleExpansion = worstCaseFreq != null && !worstCaseFreq.isSparse || worstCaseFreq == null
                                                ).combine(
                                                    endpoint.value_label(minpv.point, data.pkind),
                                                    StringDivider.BRACKET,
                                                    worstCaseFreq != null && worstCaseFreq.isSparse
                                                )
                                        )
                                    }
                                }
                            }
                        }
                        // A key exists only after something was added for this endpoint, so this
                        // fallback runs only when neither description above produced text.
                        if (endpoint !in levels.keys) {
                            // Severity is "high" when the level's priority reaches
                            // ProbabilityLevel.HIGH. It selects the moderate or high variant of
                            // the resource key.
                            var severity = "moderate"
                            when (endpoint) {
                                Endpoint.PRECIP_PROBABILITY -> {
                                    // maxNegatives is sorted by descending priority, so
                                    // lastOrNull() takes the lowest-priority negative level.
                                    // Severity is judged against that level.
                                    maxNegatives.lastOrNull()?.level?.firstNegativeMax?.let { firstNegativeMax ->
                                        levels.getOrPut(endpoint) { mutableListOf() }.add(
                                            when (total) {
                                                1 -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    // A null pkind falls back to the rain wording.
                                                    localizationProvider.getString("condition_probability_${severity}_day_single",
                                                        data.pkind?.toFormattedString() ?: SimplePKind.RAIN.toFormattedString(),
                                                        maxNegatives.first().first.datetime.dayOfWeek.getLocalizedName())
                                                }
                                                2 -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    localizationProvider.getString("condition_probability_${severity}_day_double",
                                                        data.pkind?.toFormattedString() ?: SimplePKind.RAIN.toFormattedString(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName() else maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName() else maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName())
                                                }
                                                else -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    localizationProvider.getString("condition_probability_${severity}_day_multiple",
                                                        data.pkind?.toFormattedString() ?: SimplePKind.RAIN.toFormattedString(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName() else maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName() else maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName())
                                                        .combine(
                                                            localizationProvider.getString("endpoint_peak_day_phrase",
                                                                localizationProvider.getString("x_probability", maxpv.point.str).dropPeriod(),
                                                                maxpv.time.datetime.dayOfWeek.getLocalizedName()),
                                                            StringDivider.COMMA,
                                                            total > 2
                                                        )
                                                }
                                            }
                                        )
                                    }
                                }
                                Endpoint.THUNDER_PROBABILITY -> {
                                    maxNegatives.lastOrNull()?.level?.firstNegativeMax?.let { firstNegativeMax ->
                                        levels.getOrPut(endpoint) { mutableListOf() }.add(
                                            when (total) {
                                                1 -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    localizationProvider.getString("condition_probability_${severity}_day_single",
                                                        SKind.THUNDER.noun,
                                                        maxNegatives.first().first.datetime.dayOfWeek.getLocalizedName())
                                                }
                                                2 -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    localizationProvider.getString("condition_probability_${severity}_day_double",
                                                        SKind.THUNDER.noun,
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName() else maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName() else maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName())
                                                }
                                                else -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    // Unlike precipitation, the multiple-day thunder
                                                    // sentence names no weekdays.
                                                    localizationProvider.getString("condition_probability_${severity}_day_multiple", SKind.THUNDER.noun)
                                                        .combine(
                                                            localizationProvider.getString("endpoint_peak_day_phrase",
                                                                endpoint.value_label(maxpv.point, data.pkind),
                                                                maxpv.time.datetime.dayOfWeek.getLocalizedName()),
                                                            StringDivider.COMMA,
                                                            total > 2
                                                        )
                                                }
                                            }
                                        )
                                    }
                                }
                                else -> {
                                    // Non-probability endpoints without a prevalent level get the
                                    // undetermined-week phrase plus the peak day.
                                    levels.getOrPut(endpoint) { mutableListOf() }.add(
                                        localizationProvider.getString("shortened_condition_week_undetermined")
                                            .combine(
                                                localizationProvider.getString("endpoint_peak_day_phrase",
                                                    endpoint.value_label(maxpv.point, data.pkind),
                                                    maxpv.time.datetime.dayOfWeek.getLocalizedName()),
                                                StringDivider.COMMA
                                            )
                                    )
                                }
                            }
                        }
                        // This path never adds to levelCollector, so the contrast step below
                        // always takes its positive-side branch here.
                        isPositiveNoteworthy = false
                    }

                    // Add the contrasting side when the collected levels lack it
                    if (levelCollector.any { it.isPositiveNoteworthy(endpoint) }) {
                        if (!levelCollector.any { it.isNegativeNoteworthy(endpoint) } && negatives.isNotEmpty()) {
                            negatives.firstOrNull()?.also { max ->
                                levels.getOrPut(endpoint) { mutableListOf() }.add(
                                    (if (max.count.isSingle) {
                                        localizationProvider.getString("condition_day_single_emphasis", max.level.abbreviatedSummary,
                                            max.times.first().datetime.dayOfWeek.getLocalizedName()).upperFirst(false)
                                    } else if (max.count == 2)
                                        localizationProvider.getString("condition_days_double_emphasis",
                                            max.level.abbreviatedSummary, max.times.first().datetime.dayOfWeek.getLocalizedName(),
                                            max.times.last().datetime.dayOfWeek.getLocalizedName()).upperFirst(false)
                                    else localizationProvider.getString("condition_days_multiple", max.level.abbreviatedSummary).upperFirst(false))
                                        .combine(
                                            data.analytics.max.max(endpoint)?.takeIf { it.point.level?.isPositiveNoteworthy(endpoint) != isPositiveNoteworthy }?.let {
                                                if (max.count.isMany) {
                                                    localizationProvider.getString("condition_day_single",
                                                        endpoint.value_label(data.analytics.max.max(endpoint)!!.point, data.pkind),
                                                        if (max.count > 2) data.analytics.max.max(endpoint)!!.time.datetime.dayOfWeek.getLocalizedName()
                                                        else data.analytics.max.max(endpoint)!!.time.datetime.date.dayOfWeek.getLocalizedName().take(3))
                                                } else {
                                                    endpoint.value_label(data.analytics.max.max(endpoint)!!.point, data.pkind)
                                                }
                                            } ?: String.BLANK,
                                            StringDivider.BRACKET
                                        )
                                )
                            }
                        }
                    } else if (!(negatives.firstOrNull()?.occurrence?.isPrevalent == false && endpoint.isProbability) && positives.isNotEmpty()) {
                        positives.firstOrNull()?.also { min ->
                            levels.getOrPut(endpoint) { mutableListOf() }.add(
                                (if (min.count.isSingle) {
                                    (if (endpoint.isProbability && coverage.days.size == 2) {
                                        localizationProvider.getString("condition_day_single", min.level.abbreviatedSummary,
                                            min.times.first().datetime.dayOfWeek.getLocalizedName())
                                            .combine(
                                                data.analytics.max.max(endpoint)?.let {
                                                    localizationProvider.getString("shortened_probability_${it.point.level.toString().lowercase()}_day",
                                                        data.forecast.first { cast -> cast.time.datetime != min.times.first().datetime }.time.datetime.dayOfWeek.getLocalizedName())
                                                } ?: String.BLANK,
                                                StringDivider.COMMA
                                            )
                                    } else {
                                        localizationProvider.getString("condition_day_single_emphasis", min.level.abbreviatedSummary,
                                            min.times.first().datetime.dayOfWeek.getLocalizedName())
                                    }).upperFirst(false)
                                } else if (min.count == 2)
                                    localizationProvider.getString("condition_days_double_emphasis",
                                        min.level.abbreviatedSummary, min.times.first().datetime.dayOfWeek.getLocalizedName(),
                                        min.times.last().datetime.dayOfWeek.getLocalizedName()).upperFirst(false)
                                else localizationProvider.getString("condition_days_multiple", min.level.abbreviatedSummary).upperFirst(false))
                                    .combine(
                                        data.analytics.max.max(endpoint)?.takeIf { it.point.level?.isPositiveNoteworthy(endpoint) != isPositiveNoteworthy }?.let {
                                            if (min.count.isMany) {
                                                localizationProvider.getString("condition_day_single",
                                                    endpoint.value_label(data.analytics.max.max(endpoint)!!.point, data.pkind),
                                                    if (min.count > 2) data.analytics.max.max(endpoint)!!.time.datetime.dayOfWeek.getLocalizedName()
                                                    else data.analytics.max.max(endpoint)!!.time.datetime.date.dayOfWeek.getLocalizedName().take(3))
                                            } else {
                                                endpoint.value_label(data.analytics.max.max(endpoint)!!.point, data.pkind)
                                            }
                                        } ?: String.BLANK,
                                        StringDivider.BRACKET,
                                        !endpoint.isProbability || coverage.days.size != 2
                                    )
                            )
                        }
                    }
                }
            }
        }
    }
}
