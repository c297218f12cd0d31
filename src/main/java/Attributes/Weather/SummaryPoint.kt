/*
 * Builds localized weather summary text for one forecast from a list of conditions and air
 * qualities. It produces a short phrase, a relaxed short phrase, a list of longer sentences, extra
 * addendum lines and a footnote about notable air. lateinit is the entry point: it deduplicates
 * the conditions, stores the airs, then runs setShort (which ends by setting the footnote) and
 * setLong (which ends by adding temperature and precipitation details from a day or hour cast).
 * All wording comes from localizationProvider string keys, joined with the varStrings helpers. The
 * temperature lines depend on the global temperatureDisplay setting.
 */
package Attributes.Weather

import Attributes.Conditions.PQuantity

import Cast.BaseHourCast
import Cast.Day.DayCast

import Props.Endpoint

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Settings.settings

import libs.Enums.Extrema
import libs.Enums.Fidelity
import libs.Enums.StringDivider
import libs.Extensions.isMany

import varStrings.BLANK
import varStrings.adjective
import varStrings.append
import varStrings.combine
import varStrings.formatTime
import varStrings.localizationProvider
import varStrings.makeSentence
import varStrings.supplement
import varStrings.trimPeriod

import kotlinx.serialization.Serializable

@Serializable
class SummaryPoint(
    val raw: String,
    var conditions: List<Condition> = emptyList(),
    var airs: List<Air> = emptyList(),
) {
    /**
     * Extra lines filled only by append(DayCast): a feels-like high, precipitation accumulation
     * and peak precipitation intensity.
     */
    var addendum: MutableList<String> = mutableListOf()
    /**
     * Stays null until setFootnote finds a noteworthy movement or moisture, and keeps its earlier
     * value when a later call finds none.
     */
    var footnote: String? = null
    var long: MutableList<String> = mutableListOf()
    /**
     * The branches of setShort add at most one entry here, and that entry has its trailing period
     * trimmed.
     */
    var short: MutableList<String> = mutableListOf()
    /**
     * After setShort this can be the very same list object as short, so changing one changes the
     * other.
     */
    var relaxedShort: MutableList<String> = mutableListOf()

    /**
     * Must run before any text is read. Equal conditions are collapsed with distinct so each is
     * named once. Calling it again rebuilds short, relaxedShort, long and addendum from the new
     * inputs.
     */
    fun lateinit(conditions: List<Condition>, airs: List<Air>, data: BaseCast) {
        this.conditions = conditions.distinct()
        this.airs = airs
        setShort(data)
        setLong(data)
    }

    private fun setLong(using: BaseCast) {
        // When prime is blank, the first slot of the several-conditions line falls back to the
        // first condition's micro description.
        val prime = prevalentCondition(using)
        // Only noteworthy airs are named in the long text; in every branch at most the first and
        // last of them appear in a combined phrase.
        val noteworthy = airs.filter { it.isNoteworthy() }
        // long and addendum are rebuilt on each call, so earlier sentences are discarded rather
        // than repeated.
        if (long.isNotEmpty()) long.clear()
        addendum.clear()
        // Several conditions give one line pairing prime with the last condition. Any noteworthy
        // air adjectives are appended through condition_additional.
        if (conditions.size.isMany()) {
            long.add(
                localizationProvider.getString(
                    "conditions_double",
                    prime.ifBlank { conditions.first().descriptiveMicro },
                    conditions.last().descriptiveMicro
                ).append(
                    if (noteworthy.isEmpty()) String.BLANK
                    else localizationProvider.getString(
                        "condition_additional",
                        if (noteworthy.size.isMany()) localizationProvider.getString(
                            "conditions_double", noteworthy.first().adjective, noteworthy.last().adjective
                        ) else noteworthy.first().adjective
                    )
                )
            )
        } else if (conditions.isNotEmpty()) {
            // A single condition becomes a full sentence, built by supplement from prime, the
            // noteworthy airs and the condition's part of speech.
            long.add(makeSentence(supplement(prime, noteworthy, conditions.first().partOfSpeech)))
            // The airs after the first go into a second entry. If the remaining count passes
            // isMany, that entry names the second and the last air; otherwise it names only the
            // second.
            if (noteworthy.size.isMany()) {
                val remaining = noteworthy.size - 1
                long.add(
                    localizationProvider.getString(
                        "condition_additional",
                        if (remaining.isMany()) localizationProvider.getString(
                            "conditions_double", noteworthy.drop(1).first().adjective, noteworthy.last().adjective
                        ) else noteworthy.drop(1).first().adjective
                    )
                )
            }
        } else if (noteworthy.isNotEmpty()) {
            // Without conditions, the long text starts from the first noteworthy adjective alone
            // and then follows the same second-entry rule.
            long.add(noteworthy.first().adjective)
            if (noteworthy.size.isMany()) {
                val remaining = noteworthy.size - 1
                long.add(
                    localizationProvider.getString(
                        "condition_additional",
                        if (remaining.isMany()) localizationProvider.getString(
                            "conditions_double", noteworthy.drop(1).first().adjective, noteworthy.last().adjective
                        ) else noteworthy.drop(1).first().adjective
                    )
                )
            }
        }
        // The smart cast selects the matching append overload. DayCast is tested first, so a cast
        // gets at most one set of details, and other BaseCast types get none.
        if (using is DayCast) {
            append(using)
        } else if (using is BaseHourCast) append(using)
    }
    private fun setShort(using: BaseCast) {
        val prime = prevalentCondition(using)
        // Keeps one condition per runtime class, the one with the highest priority, sorted
        // strongest first. Example: one class with priorities 3 and 5 plus another with priority 2
        // gives [5, 2]. The !! cannot fail because groupBy never forms an empty group.
        var extras = distinctConditions(conditions)
            .groupBy { it::class }
            .map { (_, conds) -> conds.maxByOrNull { it.priority }!! }
            .sortedByDescending { it.priority }
        // When several kinds remain and some are noteworthy, the rest are dropped; if one kind is
        // left, the single-kind branches below run.
        if (extras.size.isMany() && extras.any { it.isNoteworthy }) {
            extras = extras.filter { it.isNoteworthy }
        }
        if (short.isNotEmpty()) short.clear()
        // A new list is assigned rather than cleared. This also breaks any sharing with short left
        // by an earlier call, so relaxed entries are not written into short.
        relaxedShort = mutableListOf()
        // Airs with a noteworthy movement come first, then airs with noteworthy moisture; an air
        // that is noteworthy in both appears twice.
        val secondary = airs.filter { it.movement?.isNoteworthy() == true } + airs.filter { (it.moisture?.isNoteworthy() == true) }
        // If a clear and a precipitation condition are both among the kinds, they are paired
        // (clear first, precipitation by its full label). Otherwise prime is paired with the
        // weakest kind, the last in extras.
        if (extras.size.isMany()) {
            short.add(
                (if (extras.any { it.macro == Macro.CLEAR } && extras.any { it.macro == Macro.PRECIPITATION })
                    localizationProvider.getString(
                        "conditions_double",
                        extras.first { it.macro == Macro.CLEAR }.descriptiveMicro,
                        extras.first { it.macro == Macro.PRECIPITATION }.fullyDescriptiveLabel
                    )
                else localizationProvider.getString("conditions_double", prime, extras.last().descriptiveMicro))
                    .combine(
                        if (secondary.isEmpty()) String.BLANK
                        else localizationProvider.getString(
                            "condition_additional",
                            if (secondary.size.isMany()) localizationProvider.getString(
                                "conditions_double", secondary.first().adjective, secondary.last().adjective
                            ) else secondary.first().adjective
                        )
                    )
            )
        } else if (extras.isNotEmpty()) {
            // Unlike setLong, the airs after the first are comma-joined into this same entry
            // rather than added as a second one.
            short.add(supplement(prime, secondary, extras.first().partOfSpeech))
            if (secondary.size.isMany()) {
                val remaining = secondary.size - 1
                short[0] = short[0].combine(
                    localizationProvider.getString(
                        "condition_additional",
                        if (remaining.isMany()) localizationProvider.getString(
                            "conditions_double", secondary.drop(1).first().adjective, secondary.last().adjective
                        ) else secondary.drop(1).first().adjective
                    ),
                    StringDivider.COMMA
                )
            }
        }
        if (short.isNotEmpty()) {
            // Only index 0 needs trimming because the branches above add at most one entry.
            short[0] = short.first().trimPeriod()
        }
        // Taken only from secondary, reordered with movement-bearing airs first and then
        // moisture-bearing ones; an air that carries both appears in both parts.
        val relaxedAirs = secondary.filter { it.movement != null } + secondary.filter { (it.moisture != null) }
        if (extras.size.isMany()) {
            // The relaxed form has no clear-plus-precipitation pairing and always pairs prime with
            // the last kind.
            relaxedShort.add(
                localizationProvider.getString("conditions_double", prime, extras.last().descriptiveMicro)
                    .combine(
                        if (relaxedAirs.isEmpty()) String.BLANK
                        else localizationProvider.getString(
                            "condition_additional",
                            if (relaxedAirs.size.isMany()) localizationProvider.getString(
                                "conditions_double", relaxedAirs.first().adjective, relaxedAirs.last().adjective
                            ) else relaxedAirs.first().adjective
                        )
                    )
            )
        } else if (extras.isNotEmpty()) {
            relaxedShort.add(supplement(prime, relaxedAirs, extras.first().partOfSpeech))
            if (relaxedAirs.size.isMany()) {
                val remaining = relaxedAirs.size - 1
                relaxedShort[0] = relaxedShort[0].combine(
                    localizationProvider.getString(
                        "condition_additional",
                        if (remaining.isMany()) localizationProvider.getString(
                            "conditions_double", relaxedAirs.drop(1).first().adjective, relaxedAirs.last().adjective
                        ) else relaxedAirs.drop(1).first().adjective
                    ),
                    StringDivider.COMMA
                )
            }
        } else if (secondary.isNotEmpty()) {
            // This branch writes to short after short's own trim step has already run. Its period
            // is removed by the relaxedShort trim below, because both names refer to one list
            // after the assignment.
            short.add(secondary.first().adjective)
            if (relaxedAirs.size.isMany()) {
                val remaining = relaxedAirs.size - 1
                short[0] = short[0].combine(
                    localizationProvider.getString(
                        "condition_additional",
                        if (remaining.isMany()) localizationProvider.getString(
                            "conditions_double", relaxedAirs.drop(1).first().adjective, relaxedAirs.last().adjective
                        ) else relaxedAirs.drop(1).first().adjective
                    ),
                    StringDivider.COMMA
                )
            }
            // Without conditions the short and relaxed summaries are the same list
            relaxedShort = short
        }
        if (relaxedShort.isNotEmpty()) {
            // When relaxedShort and short share a list, this also trims short.
            relaxedShort[0] = relaxedShort.first().trimPeriod()
        }
        // The footnote is derived from airs alone, regardless of which short branch ran.
        setFootnote()
    }

    fun setFootnote() {
        // Strongest noteworthy movement and strongest noteworthy moisture, if any
        fun filterNoteworthyAirs(airs: List<Air>): List<Air> {
            // Only the strongest noteworthy movement (by intensity ordinal) and the strongest
            // noteworthy moisture (by feeling ordinal) survive. At most two airs reach the
            // footnote, movement first.
            val movement = airs.filterIsInstance<Air.Movement>()
                .filter { it.isNoteworthy() }
                .maxByOrNull { it.intensity.ordinal }

            val moisture = airs.filterIsInstance<Air.Moisture>()
                .filter { it.isNoteworthy() }
                .maxByOrNull { it.feeling.ordinal }

            return listOfNotNull(movement, moisture)
        }

        val noteworthy = filterNoteworthyAirs(this.airs)
        if (noteworthy.isNotEmpty()) {
            // Both adjectives are joined with conditions_double, trimmed of the period, then
            // wrapped in condition_additional.
            if (noteworthy.size.isMany()) {
                footnote = localizationProvider.getString(
                    "condition_additional",
                    localizationProvider.getString(
                        "conditions_double", noteworthy.first().adjective, noteworthy.last().adjective
                    ).trimPeriod()
                )
            } else {
                footnote = localizationProvider.getString("condition_additional", noteworthy.first().adjective)
            }
        }
    }

    /**
     * Adds day-level temperature and precipitation details to long and addendum. setLong calls it
     * right after clearing them; any further direct call adds the entries again.
     */
    fun append(using: DayCast) {
        // The apparent or actual high and its time are chosen by temperatureDisplay; the
        // night-minimum pair is chosen the same way.
        val maxApparentOrNot = if (settings.temperatureDisplay.value.isApparent()) using.apparentTemperatureDayMax else using.temperatureDayMax
        val minApparentOrNot = if (settings.temperatureDisplay.value.isApparent()) using.apparentTemperatureNightMin else using.temperatureNightMin
        val maxApparentOrNotTime = if (settings.temperatureDisplay.value.isApparent()) using.apparentTemperatureDayMaxTime else using.temperatureDayMaxTime
        val minApparentOrNotTime = if (settings.temperatureDisplay.value.isApparent()) using.apparentTemperatureNightMinTime else using.temperatureNightMinTime
        if (maxApparentOrNot != null && maxApparentOrNotTime != null) {
            // The high is folded into the last long entry with a comma only when long has text and
            // neither conditions nor airs pass isMany; otherwise it becomes its own sentence.
            if (long.isNotEmpty() && !conditions.size.isMany() && !airs.size.isMany()) {
                long[long.size - 1] = long[long.size - 1].combine(
                    localizationProvider.getString(
                        "temperature_increase_phrase",
                        maxApparentOrNot.str,
                        maxApparentOrNotTime.datetime.formatTime(fidelity = Fidelity.LO)
                    ),
                    StringDivider.COMMA
                )
            } else {
                long.add(
                    localizationProvider.getString(
                        "temperature_increase_sentence",
                        maxApparentOrNot.str,
                        maxApparentOrNotTime.datetime.formatTime(fidelity = Fidelity.LO)
                    )
                )
            }
        }
        // In actual display, a high that feels different is noted. Example: a whole-value maximum
        // of 30 against an apparent 33 adds high_feels_like_x with the apparent text, while equal
        // values add nothing.
        if (settings.temperatureDisplay.value.isActual()) {
            val max = using.get(Endpoint.TEMPERATURE, Extrema.MAX)
            val app = using.get(Endpoint.APPARENT_TEMPERATURE, Extrema.MAX)
            if (max != null && app != null && max.int != app.int) {
                addendum.add(localizationProvider.getString("high_feels_like_x", app.str))
            }
        }
        // Snow versus rain is read from the day cast's own weather conditions, not this summary's
        // conditions; without a precipitation condition the wording is rain.
        val precipitation = using.weather.conditions.firstOrNull { it is Precipitation }
        // The !! requires that a Precipitation condition carries a precipitation value. The
        // accumulation line that follows is added only for a VolumePoint above zero, labelled
        // snowfall for snow depth and precipitation otherwise.
        val isSnow = if (precipitation != null) precipitation.precipitation!!.kind is PKind.Snow else false
        (using.get(Endpoint.PRECIP_ACCUMULATION) as? VolumePoint)?.takeIf { it.dec > 0.0 }?.let { accumulation ->
            addendum.add(
                localizationProvider.getString(
                    "paccumulation",
                    accumulation.str,
                    if (accumulation.type.quantity == PQuantity.SNOW_DEPTH) localizationProvider.getString("snowfall")
                    else localizationProvider.getString("precipitation")
                )
            )
        }
        // Peak intensity needs the endpoint, a maximum and its time; if any is missing, the line
        // is skipped. The maximum value is appended in brackets.
        if (using.get(Endpoint.PRECIP_INTENSITY) != null) {
            val intensityMax = using.precipIntensityMax
            if (intensityMax != null) {
                val intensityMaxTime = using.precipIntensityMaxTime
                if (intensityMaxTime != null) {
                    addendum.add(
                        localizationProvider.getString(
                            "pintensity_max_time",
                            if (isSnow) localizationProvider.getString("snow") else localizationProvider.getString("rain"),
                            intensityMaxTime.shortenedString
                        ).combine(intensityMax.str, StringDivider.BRACKET)
                    )
                }
            }
        }
    }

    /**
     * Hourly casts only add a feels-like sentence, in actual display and only when the whole
     * values of temperature and apparent temperature differ.
     */
    fun append(using: BaseHourCast) {
        if (settings.temperatureDisplay.value.isActual()) {
            val max = using.temperature
            val app = using.apparentTemperature
            if (max != null && app != null && max.int != app.int) {
                long.add(localizationProvider.getString("feels_like_x", app.str))
            }
        }
    }
    /**
     * Precipitation takes precedence over list order: with a cloud condition before a rain
     * condition, the rain's full micro description is returned.
     */
    private fun prevalentCondition(using: BaseCast) = (conditions.firstOrNull { it is Precipitation } as? Precipitation)?.descriptiveFullMicro
        ?: conditions.firstOrNull()?.descriptiveMicro ?: String.BLANK
}
