/*
 * Turns the analysed data of one day series into readable forecast text: long sentences with an
 * addendum, one short line, and level phrases for each endpoint. Construction runs setStrings,
 * setShort and setLevels in that order, each writing into the LongString or ShortString builders
 * through the delegating properties, then drops null-like or bare-period fragments. The two
 * referenced flags are shared state: prevalentSummary sets them when it folds moisture or movement
 * adjectives into a condition phrase, and airs reads them so those adjectives are not repeated.
 * Within one sentence, prevalentSummary must therefore run before addendumText.
 */
package Series.Day

import Analytics.Pattern.Trajectory
import Analytics.Streak
import Attributes.Air.AirWeekCounter
import Attributes.Conditions.Frequency
import Cast.Day.DayCast
import Props.Endpoint
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.Level
import Props.Levels.PIntensity
import Props.Levels.ProbabilityLevel
import Series.Coverage.DSeriesCoverage
import Series.Day.Week.Week
import Series.LongString
import Series.ShortString
import kotlin.math.abs
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import libs.Enums.Extrema
import libs.Enums.Scale
import libs.Enums.StringDivider
import libs.Extensions.concatenated
import libs.Extensions.getLocalizedName
import libs.Extensions.isConsecutive
import libs.Extensions.isConsecutiveDays
import libs.Extensions.isMany
import libs.Extensions.isSingle
import libs.Extensions.localizedName
import libs.Extensions.next
import libs.Extensions.numDatesAfterIn
import libs.Extensions.onWeekend
import varStrings.BLANK
import varStrings.addIf
import varStrings.adjective
import varStrings.append
import varStrings.combine
import varStrings.dropPeriod
import varStrings.getLocalizationProvider
import varStrings.getNoun
import varStrings.getString
import varStrings.isNull
import varStrings.localizationProvider
import varStrings.makeSentence
import varStrings.noun
import varStrings.toFormattedString
import varStrings.trimPeriod
import varStrings.upperFirst
import varStrings.value_label
import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Settings.settings

/**
 * [DSeries] data processor for consolidating metadata into natural language: the long string
 * (setStrings), the short string (setShort) and the per-endpoint levels (setLevels) of one day
 * series.
 */
@Serializable
class DSeriesSummary(
   val coverage: DSeriesCoverage,
   val data: DSeriesData,
   var isMoistureReferencedInSummary: Boolean = false,
   var isMovementReferencedInSummary: Boolean = false,
) {
   /**
    * Builder for the long text, with its substrings, addendum and levels exposed through the
    * delegating properties below. It has no initializer and is assigned at the start of init, so
    * it exists before any of the set calls write into it.
    */
   var long: LongString
   /**
    * Builder for the one-line summary. setShort adds one entry to its substrings, and the
    * exception path of setStrings clears them and adds a plain label first.
    */
   var short: ShortString

   /**
    * Order matters here. Both builders are created first because setStrings and setShort write
    * into them. setLevels writes only into long.levels. The pruning runs last so it also removes
    * fragments produced by any of the three passes.
    */
   init {
      long = LongString()
      short = ShortString()
      setStrings()
      setShort()
      setLevels()
      // Drop fragments that are null-like or only a period
      long.substrings.removeAll { it.isNull() || it == "." }
      // The short list gets the same pruning, so a setShort output that isNull reports as empty
      // does not survive as an entry.
      short.substrings.removeAll { it.isNull() || it == "." }
   }

   /**
    * Delegates to long.addendum. setStringsAddendum adds intensity contrasts to it, and setStrings
    * later turns each entry into a sentence.
    */
   val addendum: MutableList<String> get() = long.addendum

   /**
    * Delegates to long.levels, keyed by endpoint. setLevels adds phrases with getOrPut, and its
    * fallback step checks the key set to see whether an endpoint already has a phrase.
    */
   val levels: MutableMap<Endpoint, MutableList<String>> get() = long.levels

   /**
    * Next week as held by the series data. noteworthy uses it to count dates that fall in next
    * week, and the END phase of setStrings compares its condition with the weekend. It is null
    * when the data has none.
    */
   val nextWeek: Week? get() = data.nextWeek

   /**
    * Delegates to short.substrings. setShort and the exception path of setStrings add to it.
    */
   val shorts: MutableList<String> get() = short.substrings

   /**
    * Delegates to long.substrings, so adding here and through longString reaches the same builder.
    */
   val substrings: MutableList<String> get() = long.substrings

    /**
     * setStrings writes into this: the same builder as [long].
     */
    private val longString: LongString get() = long

    /**
     * Air addendum for the current sentence, via the companion addendum, which calls airs. Its
     * text depends on the referenced flags at the moment of the call. It is therefore appended
     * after the prevalentSummary call of the same sentence, so it sees that call's flags.
     */
    private fun addendumText(): String = addendum(this)

    /**
     * Noteworthy precipitation and storm block, skipping the kinds in the two lists. Passing
     * PRECIPITATION among the except macros makes the whole block blank.
     */
    private fun noteworthyText(precipitations: List<SimplePKind>, storms: List<SKind>, vararg except: Macro): String =
        noteworthyExcept(this, precipitations, storms, *except)

    /**
     * Temperature clause for the streak. sentence true picks the sentence form of the template and
     * false the phrase form. A null streak gives BLANK, so callers can append it unconditionally.
     */
    private fun temperatureText(streak: Streak?, sentence: Boolean = true): String = temperature(streak, sentence)

    /**
     * Adds a storm note straight into substrings and returns nothing. It must therefore run after
     * the condition sentence if that sentence is to come first.
     */
    private fun weekendNoteworthy(condition1: Condition?, condition2: Condition?, cast1: DayCast, cast2: DayCast) =
        setStringsNoteworthy(condition1, condition2, cast1, cast2, this)

    /**
     * setStringsTemperature takes the summary between the two casts. cast1 is still the first day
     * of the comparison and cast2 the day compared against it.
     */
    private fun weekendTemperature(cast1: DayCast, cast2: DayCast) = setStringsTemperature(cast1, this, cast2)

    /**
     * The casts go in the order the call gives them: cast1 is the day of condition2, cast2 the day
     * of condition1.
     */
    private fun weekendAddendum(condition1: Condition?, condition2: Condition?, cast1: DayCast, cast2: DayCast) =
        setStringsAddendum(condition1, condition2, cast1, cast2, this)

    /**
     * The receiver is the text being extended. It comes back with a clause naming the day with
     * more precipitation hours, or unchanged when the hours match or a series is missing.
     */
    private fun String.pextra(cast1: DayCast, cast2: DayCast, condition1: Precipitation, condition2: Precipitation): String =
        setStringsPextra(this, cast1, cast2, condition1, condition2)

    /**
     * Forwards to the seven-parameter companion function, passing the receiver as its first
     * argument. The Companion qualifier names that function explicitly.
     */
    private fun String.frequenciesPrecipitation(
        primaryPrecipitation: Condition?,
        secondaryPrecipitation: Condition?,
        primaryFrequency: Frequency?,
        secondaryFrequency: Frequency?,
        primaryDay: DayCast,
        secondaryDay: DayCast,
    ): String = Companion.frequenciesPrecipitation(this, primaryPrecipitation, secondaryPrecipitation, primaryFrequency,
        secondaryFrequency, primaryDay, secondaryDay)

    /**
     * Builds the summary sentences of this day series into the substrings of the long string.
     * If anything fails on the way, the substrings fall back to the plain condition label.
     */
    fun setStrings() {
        var temperatureStreak: Streak? = data.firstStreak(settings.temperatureEndpoint)
        // Picks the streak with the largest diff among the temperature endpoint's streaks in
        // analytics.max. It stays null when that endpoint has no entry. Every temperature clause
        // in setStrings, including the fallback in the catch, uses this value.
        temperatureStreak = data.analytics.max.streaks.entries
            .firstOrNull { it.key == settings.temperatureEndpoint }?.value?.maxBy { it.diff }
        // Collects the precipitation kinds already named in the main sentence. noteworthy skips
        // these, so the noteworthy block does not repeat what the sentence said. Each branch adds
        // to these lists before it calls noteworthyText.
        var precipitations = ArrayList<SimplePKind>()
        // Collects storm kinds already named, for the same reason. noteworthy passes them as
        // omitStorms.
        var storms = ArrayList<SKind>()
        // Everything in this block runs inside try. Any exception, including a
        // NullPointerException from the not-null assertions below, goes to the catch. The catch
        // replaces the long text with a plain label and also resets the short list.
        try {
            // Clearing first means a repeated call of this public method starts from an empty list
            // instead of adding to earlier sentences.
            longString.substrings.clear()
            // Weekend coverage treats the first forecast cast as the first weekend day and the
            // last cast as the second. It names them with the first and last entries of
            // settings.weekend.
            if (data.coverage.isWeekend) {
                // Handle weekend forecasts
                val saturday = data.forecast.first()
                val sataturdayMainCondition = saturday.weather.conditions.first()
                val sunday = data.forecast.last()
                val sundayMainCondition = sunday.weather.conditions.first()
                // Each day's prevalent condition comes from its own series. It falls back to the
                // first listed weather condition when the cast has no series, or the series has no
                // prevalent entry.
                val saturdayCondition: Condition = saturday.series?.data?.prevalent?.condition ?: sataturdayMainCondition
                val sundayCondition: Condition = sunday.series?.data?.prevalent?.condition ?: sundayMainCondition
                // True when the day's leading weather condition is precipitation but its prevalent
                // condition is not, so precipitation is present without prevailing. For example, a
                // prevalent Cloudy with a first condition of rain gives true, while a prevalent
                // rain gives false.
                val saturdayPrecipes = saturdayCondition !is Precipitation && sataturdayMainCondition is Precipitation
                val sundayPrecipes = sundayCondition !is Precipitation && sundayMainCondition is Precipitation
                // bothDays and eitherDay exclude each other. eitherDay holds only when exactly one
                // of the two days has this secondary precipitation.
                val bothDays = saturdayPrecipes && sundayPrecipes
                val eitherDay =
                    (saturdayPrecipes || sundayPrecipes) && !bothDays
                // The first precipitation among each day's conditions, whether it prevails or not.
                // It is null when that day has none.
                val saturdayPrecipitation =
                    saturday.weather.conditions.firstOrNull { it is Precipitation } as? Precipitation
                val sundayPrecipitation =
                    sunday.weather.conditions.firstOrNull { it is Precipitation } as? Precipitation
                // These three merged values prefer the first day and fall back to the second. They
                // are forced to null when both days qualify, so the single-day precipitation
                // clauses below apply only when one day qualifies.
                val precipitation = if (!bothDays) saturdayPrecipitation ?: sundayPrecipitation else null
                val saturdayFrequency = saturday.series?.data?.frequency(Macro.PRECIPITATION)
                val sundayFrequency = sunday.series?.data?.frequency(Macro.PRECIPITATION)
                val frequency = if (!bothDays) saturdayFrequency ?: sundayFrequency else null
                val saturdayIntensity = saturdayPrecipitation?.intensity
                val sundayIntensity = sundayPrecipitation?.intensity
                val intensity = if (!bothDays) saturdayIntensity ?: sundayIntensity else null
                // The cast of the one day with secondary precipitation, or null unless eitherDay
                // holds. The split branch compares it by equality with saturday and sunday to
                // decide on which side the precipitation clause goes.
                val eitherPrecipitation = if (eitherDay) if (saturdayPrecipes) saturday else sunday else null
                // The same condition on both days gives one weekend sentence. Precipitation uses
                // its fuller micro label and other conditions the plain micro label.
                if (saturdayCondition == sundayCondition) {
                    // uncommonPrecipitation takes eitherDay as canExpressHigh and bothDays as
                    // canExpressLow. The first day's precipitation, intensity and frequency are
                    // its high values, the second day's frequency and intensity the low ones, and
                    // the merged values feed the general clause. The result then gains per-day
                    // frequency clauses when both conditions are precipitation.
                    substrings.add(
                        uncommonPrecipitation(localizationProvider.getString("condition_weekend", prevalentSummary(
                            if (saturdayCondition is Precipitation) {
                                saturdayCondition.descriptiveFullMicro
                            }
                            else {
                                saturdayCondition.descriptiveMicro
                            }
                        )), eitherDay, bothDays, saturdayPrecipitation, saturdayIntensity, saturdayFrequency, sundayFrequency, sundayIntensity, eitherPrecipitation, precipitation, frequency, intensity)
                        .frequenciesPrecipitation(
                             saturdayCondition, sundayCondition, saturdayFrequency, sundayFrequency, saturday, sunday)
                    )
                }
                else if (saturdayCondition.isSimilar(sundayCondition, false))
                {
                    // Conditions that are similar but not equal. When plus yields a combined
                    // condition, the first day's micro label stands for both. Otherwise two
                    // precipitations of equal intensity keep the full label, differing intensities
                    // fall back to the simplified kind alone, and any other pair uses the first
                    // day's micro label.
                    val summaryText: String = uncommonPrecipitation(
                        saturdayCondition.plus(sundayCondition)?.let {
                            localizationProvider.getString("condition_weekend", prevalentSummary(saturdayCondition.descriptiveMicro))
                        } ?: run {
                            localizationProvider.getString("condition_weekend",
                                if (saturdayCondition is Precipitation && sundayCondition is Precipitation) {
                                    if (saturdayCondition.intensity == sundayCondition.intensity) {
                                        prevalentSummary(saturdayCondition.descriptiveFullMicro)
                                    }
                                    else {
                                        prevalentSummary(saturdayCondition.kind.simplify().toFormattedString())
                                    }
                                }
                                else {
                                    prevalentSummary(saturdayCondition.descriptiveMicro)
                                })
                        }, eitherDay, bothDays, saturdayPrecipitation, saturdayIntensity, saturdayFrequency, sundayFrequency, sundayIntensity, eitherPrecipitation, precipitation, frequency, intensity)
                        .frequenciesPrecipitation(
                            saturdayCondition, sundayCondition, saturdayFrequency, sundayFrequency, saturday, sunday)
                    // The similar-conditions sentence is added as a single substring, like the
                    // equal-conditions one.
                    substrings.add(summaryText)
                }
                else {
                    // Each weekend day gets its own condition
                    substrings.add(
                        if (eitherPrecipitation == saturday && precipitation != null && frequency != null && intensity != null) {
                            // Different conditions, with secondary precipitation on the first day
                            // only and all merged values known. The first day's condition comes
                            // first, its shortened precipitation clause follows directly with no
                            // divider, and the second day's condition follows after a comma.
                            localizationProvider.getString("condition_day_single",
                                if (saturdayCondition is Precipitation) saturdayCondition.descriptiveFullMicro else saturdayCondition.descriptiveMicro,
                                settings.weekend.value.first().localizedName)
                                .combine(localizationProvider.getString("abbreviated_shortened_precipitation_" + frequency.strPluralisedKey,
                                    intensity.toFormattedString(precipitation.kind.simplify(), true)), StringDivider.NONE)
                                .combine(localizationProvider.getString("condition_day_single",
                                    if (sundayCondition is Precipitation) sundayCondition.descriptiveFullMicro else sundayCondition.descriptiveMicro,
                                    settings.weekend.value.last().localizedName), StringDivider.COMMA)
                        }
                        else {
                            // Otherwise one split sentence names both days. The shortened
                            // precipitation clause is built only when the second day alone has
                            // secondary precipitation and all merged values exist, and eitherDay
                            // with that test is passed as combine's flag.
                            localizationProvider.getString("condition_weekend_split",
                                if (saturdayCondition is Precipitation) saturdayCondition.descriptiveFullMicro else saturdayCondition.descriptiveMicro,
                                settings.weekend.value.first().localizedName,
                                if (sundayCondition is Precipitation) sundayCondition.descriptiveFullMicro else sundayCondition.descriptiveMicro,
                                settings.weekend.value.last().localizedName)
                                .combine(
                                    if (eitherPrecipitation != sunday || precipitation == null || frequency == null || intensity == null) {
                                        String.BLANK
                                    }
                                    else {
                                        localizationProvider.getString("abbreviated_shortened_precipitation_" + frequency.strPluralisedKey,
                                            intensity.toFormattedString(precipitation.kind.simplify(), true))
                                    },
                                    StringDivider.NONE, eitherDay && eitherPrecipitation == sunday)
                                .append(
                                    if (saturdayPrecipitation == null || sundayPrecipitation == null
                                        || saturdayFrequency == sundayFrequency || saturdayIntensity == sundayIntensity) {
                                        // Applies when a day lacks precipitation, or the
                                        // frequencies match, or the intensities match. The first
                                        // day's precipitation is described through its frequency
                                        // key, extended by addIf when both frequencies match. The
                                        // intensity is shown only when both intensities match.
                                        // bothDays is passed as append's flag for this appendix.
                                        if (saturdayPrecipitation != null && saturdayFrequency != null) {
                                            localizationProvider.getString(
                                                "condition_additional_weekend" + saturdayFrequency.strPluralisedKey.addIf(saturdayFrequency == sundayFrequency, Edge.TRAILING),
                                                if (saturdayIntensity != null && saturdayIntensity == sundayIntensity) {
                                                    saturdayIntensity.toFormattedString(saturdayPrecipitation.kind.simplify(), true)
                                                }
                                                else {
                                                    saturdayPrecipitation.kind.simplify().toFormattedString()
                                                })
                                        }
                                        else {
                                            // The first day has no precipitation or no frequency,
                                            // so the appendix is blank.
                                            String.BLANK
                                        }
                                    }
                                    else {
                                        // Both days have precipitation with different frequencies
                                        // and different intensities. The result is a periodic
                                        // clause for the first day's kind, which pextra extends
                                        // with the day that has more precipitation hours.
                                        localizationProvider.getString("condition_additional_periodic_weekend",
                                            saturdayPrecipitation.kind.simplify().toFormattedString())
                                            .pextra(saturday, sunday, saturdayPrecipitation, sundayPrecipitation)
                                    },
                                    bothDays)
                        }
                    )
                }
                // airs runs after the condition sentence, so it sees the flags that
                // prevalentSummary set in that sentence and leaves those adjectives out.
                substrings.add(airs())
                // The storm note and then the temperature comparison go into substrings in this
                // order. The intensity contrast goes into the addendum list instead.
                weekendNoteworthy(saturdayCondition, sundayCondition, saturday, sunday)
                weekendTemperature(saturday, sunday)
                weekendAddendum(saturdayCondition, sundayCondition, sunday, saturday)
            }
            else {
                // Handle weekdays and other forecasts
                data.condition?.let { condition ->
                    val conditionFrequency = data.frequency(condition.macro)
                    // The main condition's own kind is recorded so the noteworthy block does not
                    // name it again.
                    when (condition) {
                        is Precipitation -> precipitations.add(condition.kind.simplify())
                        is Storm -> storms.add(condition.kind)
                    }
                    // At ordinal 0 of the condition's frequency, one sentence joins the condition
                    // with the streak's trajectory, final value and weekday. Every other frequency
                    // is phrased by the first full phase of the series.
                    when (conditionFrequency.ordinal) {
                        0 -> temperatureStreak?.let { streak ->
                            substrings.add(
                                localizationProvider.getString(
                                    "condition_temperature_" + streak.trajectory.strKey,
                                    prevalentSummary(condition.descriptiveLabel),
                                    streak.finalMeasurement.point.str,
                                    streak.finalMeasurement.time.datetime.dayOfWeek.localizedName
                                ).append(addendumText()).append(noteworthyText(precipitations, storms))
                            )
                        }
                        else -> {
                            // Condition of the weekend phase. isSimilar with false compares it
                            // against the main condition to decide whether the weekend is
                            // described as a contrast.
                            val weekendCondition = data.condition(Weekframe.WEEKEND)
                            substrings.add(
                                when (data.firstFullPhase) {
                                    Weekframe.START -> {
                                        // Three cases, tried in order. First, the first forecast
                                        // has a condition that isSimilar reports as different and
                                        // the main condition has a first date, which gives a
                                        // first-then-main sentence. Second, the weekend condition
                                        // differs. Otherwise, the plain prevalent phrase.
                                        val phaseText =
                                            if (data.firstForecast.condition != null
                                                && data.firstForecast.condition?.isSimilar(condition) == false
                                                && data.firstDate(condition) != null) {
                                                // The first forecast's precipitation is recorded so
                                                // the noteworthy block skips it.
                                                if (data.firstForecast.condition is Precipitation) {
                                                    precipitations.add((data.firstForecast.condition as Precipitation).kind.simplify())
                                                }
                                                // The not-null assertions here rest on the null
                                                // checks in the enclosing condition.
                                                localizationProvider.getString("week_start_mixed_conditions_linear",
                                                    data.firstForecast.condition!!.descriptiveLabel,
                                                    prevalentSummary(condition.lessDescriptiveLabel),
                                                    data.firstDate(condition)!!.dayOfWeek.localizedName)
                                            }
                                            else if (weekendCondition != null && !weekendCondition.isSimilar(condition, false)) {
                                                // A differing precipitation weekend is recorded in
                                                // the exclusions before the contrast sentence is
                                                // built.
                                                if (weekendCondition is Precipitation) {
                                                    precipitations.add(weekendCondition.kind.simplify())
                                                }
                                                // continuationWeekendFrom gives a day from which the
                                                // weekend condition already holds. When the day
                                                // after it is a weekend day, the minus template also
                                                // names that day. Otherwise the plain contrast
                                                // template is used.
                                                data.continuationWeekendFrom()?.let { week ->
                                                    if (week.next.onWeekend) {
                                                        localizationProvider.getString("week_start_condition_diff_weekend_minus",
                                                            condition.descriptiveLabel, weekendCondition.descriptiveLabel, week.localizedName)
                                                    }
                                                    else {
                                                        localizationProvider.getString("week_start_condition_diff_weekend",
                                                            condition.descriptiveLabel, weekendCondition.descriptiveLabel)
                                                    }
                                                } ?: run {
                                                    // The weekend condition comes back after a break
                                                    if (weekendCondition is Precipitation && data.numWetDays > 2) {
                                                        // Precipitation on more than two days: the restart
                                                        // day comes from firstDate with a second argument of
                                                        // 1. When that day falls on the weekend, the distant
                                                        // template names the first date found with
                                                        // ignoreWeekend instead. In both cases the remainder
                                                        // clause for the main condition follows.
                                                        val restartDay = data.firstDate(Macro.PRECIPITATION, 1)!!.dayOfWeek
                                                        if (restartDay.onWeekend) {
                                                            localizationProvider.getString("weekend_condition_restart_distant",
                                                                weekendCondition.descriptiveMicro,
                                                                data.firstDate(Macro.PRECIPITATION, ignoreWeekend = true)!!.dayOfWeek.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                        else {
                                                            localizationProvider.getString("weekend_condition_restart",
                                                                weekendCondition.descriptiveMicro, restartDay.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                    }
                                                    else if (weekendCondition is Storm && data.numStormyDays > 2) {
                                                        // Same restart logic for storms on more than two
                                                        // days, using the storm macro for both date lookups.
                                                        val restartDay = data.firstDate(Macro.STORM, 1)!!.dayOfWeek
                                                        if (restartDay.onWeekend) {
                                                            localizationProvider.getString("weekend_condition_restart_distant",
                                                                weekendCondition.descriptiveMicro,
                                                                data.firstDate(Macro.STORM, ignoreWeekend = true)!!.dayOfWeek.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                        else {
                                                            localizationProvider.getString("weekend_condition_restart",
                                                                weekendCondition.descriptiveMicro, restartDay.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                    }
                                                    else {
                                                        // Fewer wet or stormy days, or some other weekend
                                                        // condition: a plain contrast between the main and
                                                        // the weekend condition.
                                                        localizationProvider.getString("week_start_condition_diff_weekend",
                                                            condition.descriptiveLabel, weekendCondition.descriptiveLabel)
                                                    }
                                                }
                                            }
                                            else {
                                                // The first forecast matches the main condition and
                                                // the weekend does not differ, so only the prevalent
                                                // phrase remains.
                                                localizationProvider.getString("shortened_condition_prevalent",
                                                    prevalentSummary(condition.lessDescriptiveLabel))
                                            }
                                        // When the weekend differs, the temperature is a full
                                        // sentence joined with PERIOD. Otherwise it is a phrase
                                        // joined with COMMA. The sentence flag and the divider
                                        // test the same weekend contrast, so they always agree.
                                        phaseText.combine(
                                            temperatureText(temperatureStreak, weekendCondition != null && !weekendCondition.isSimilar(condition, false)),
                                            if (weekendCondition != null && !weekendCondition.isSimilar(condition, false)) StringDivider.PERIOD else StringDivider.COMMA)
                                            .append(addendumText()).append(noteworthyText(precipitations, storms))
                                    }
                                    Weekframe.MIDDLE -> {
                                        // MIDDLE phase with a differing weekend. The weekend kind
                                        // is recorded first so the noteworthy block skips it.
                                        if (weekendCondition != null && !weekendCondition.isSimilar(condition, false)) {
                                            when (weekendCondition) {
                                                is Precipitation -> precipitations.add(weekendCondition.kind.simplify())
                                                is Storm -> storms.add(weekendCondition.kind)
                                            }
                                            // isNextWeek holds when the first covered day index
                                            // equals the index of the first cast of next week in
                                            // the shared forecast, meaning this series begins with
                                            // next week.
                                            val nextWeekCast = forecast.daily.nextWeek.firstOrNull()
                                            val isNextWeek = nextWeekCast != null && data.coverage.days.first() == nextWeekCast.index
                                            // leadingSame holds when the leading run of equal
                                            // conditions has the main condition's macro. A null
                                            // run compares as false.
                                            val leadingSame = data.isConditionForAtLeastFewDaysSame(Edge.LEADING)?.first == condition.macro
                                            // With a continuation day, the leading run, next week
                                            // and a plain week template are tried in that order.
                                            // Without one, the restart and leading-run logic below
                                            // applies.
                                            val phaseText = data.continuationWeekendFrom()?.let { week ->
                                                if (leadingSame) {
                                                    // The template name is built from "next" through
                                                    // addIf with isNextWeek on the leading edge, so next
                                                    // week and the current week share one template
                                                    // family.
                                                    localizationProvider.getString("next".addIf(isNextWeek, Edge.LEADING) + "week_remainder_condition_diff_weekend_minus",
                                                        condition.descriptiveLabel, weekendCondition.descriptiveLabel, week.localizedName)
                                                }
                                                else if (isNextWeek) {
                                                    localizationProvider.getString("next_week_conditions_mixed_linear",
                                                        condition.descriptiveLabel, weekendCondition.descriptiveLabel)
                                                }
                                                else {
                                                    localizationProvider.getString("week_mixed_conditions_linear",
                                                        condition.descriptiveLabel, weekendCondition.descriptiveLabel, week.localizedName)
                                                }
                                            } ?: run {
                                                // Restart phrasing for more than two wet or stormy
                                                // days, otherwise leadingSame, isNextWeek and a
                                                // weekend-prevalent template are tried in turn.
                                                if (weekendCondition is Precipitation && data.numWetDays > 2) {
                                                    val restartDay = data.firstDate(Macro.PRECIPITATION)!!.dayOfWeek
                                                    if (restartDay.onWeekend) {
                                                        localizationProvider.getString("weekend_condition_restart_distant",
                                                            weekendCondition.descriptiveMicro,
                                                            data.firstDate(Macro.PRECIPITATION, ignoreWeekend = true)!!.dayOfWeek.localizedName)
                                                            .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                    }
                                                    else {
                                                        localizationProvider.getString("weekend_condition_restart",
                                                            weekendCondition.descriptiveMicro, restartDay.localizedName)
                                                            .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                    }
                                                }
                                                else if (weekendCondition is Storm && data.numStormyDays > 2) {
                                                    val restartDay = data.firstDate(Macro.STORM, 1)!!.dayOfWeek
                                                    if (restartDay.onWeekend) {
                                                        localizationProvider.getString("weekend_condition_restart_distant",
                                                            weekendCondition.descriptiveMicro,
                                                            data.firstDate(Macro.STORM, ignoreWeekend = true)!!.dayOfWeek.localizedName)
                                                            .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                    }
                                                    else {
                                                        localizationProvider.getString("weekend_condition_restart",
                                                            weekendCondition.descriptiveMicro, restartDay.localizedName)
                                                            .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                    }
                                                }
                                                else if (leadingSame) {
                                                    localizationProvider.getString("next".addIf(isNextWeek, Edge.LEADING) + "week_remainder_condition_diff_weekend",
                                                        condition.descriptiveLabel, weekendCondition.descriptiveLabel)
                                                }
                                                else if (isNextWeek) {
                                                    localizationProvider.getString("next_week_conditions_mixed_linear",
                                                        condition.descriptiveLabel, weekendCondition.descriptiveLabel)
                                                }
                                                else {
                                                    localizationProvider.getString("week_conditions_mixed_weekend_prevalent",
                                                        weekendCondition.descriptiveLabel)
                                                }
                                            }
                                            // In this phase the addendum comes before the
                                            // temperature clause, unlike the START phase, where
                                            // the temperature is combined first.
                                            phaseText.append(addendumText()).append(temperatureText(temperatureStreak))
                                                .append(noteworthyText(precipitations, storms))
                                        }
                                        else {
                                            (if (condition !is Clear && condition !is Cloudy) {
                                                // Clear and Cloudy labels are used bare, while other
                                                // conditions are wrapped in the prevalent template.
                                                // Either way the temperature follows as a phrase
                                                // after a comma.
                                                localizationProvider.getString("shortened_condition_prevalent",
                                                    prevalentSummary(condition.lessDescriptiveLabel))
                                            }
                                            else {
                                                prevalentSummary(condition.descriptiveLabel)
                                            }).combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                                .append(addendumText()).append(noteworthyText(precipitations, storms))
                                        }
                                    }
                                    Weekframe.END -> {
                                        // The END phase branches on whether next week's condition
                                        // differs from this series.
                                        if (data.isConditionDiffNextWeek) {
                                            // The first week's weekend phase. When its condition
                                            // isSimilar to next week's, the sentence says the
                                            // weekend condition carries into next week.
                                            val weekendCast = data.firstWeek.phases[Weekframe.WEEKEND]
                                            if (weekendCast?.condition != null && nextWeek?.condition != null
                                                && weekendCast.condition!!.isSimilar(nextWeek!!.condition!!.condition)) {
                                                // The temperature becomes its own sentence, joined
                                                // with PERIOD, only when the streak's final
                                                // measurement falls on a date before the weekend
                                                // begins. Otherwise it is a phrase after a comma.
                                                // For example, a final measurement on a Thursday
                                                // before a weekend beginning Saturday gives the
                                                // sentence form.
                                                localizationProvider.getString("weekend_condition_continuation_next",
                                                    nextWeek?.condition?.condition?.descriptiveLabel!!)
                                                    .combine(
                                                        temperatureText(temperatureStreak,
                                                            temperatureStreak?.finalMeasurement?.time?.datetime != null
                                                                && temperatureStreak.finalMeasurement.time.datetime.date < weekendCast.begins),
                                                        if (temperatureStreak?.finalMeasurement?.time?.datetime != null
                                                            && temperatureStreak.finalMeasurement.time.datetime.date < weekendCast.begins) {
                                                            StringDivider.PERIOD
                                                        }
                                                        else {
                                                            StringDivider.COMMA
                                                        })
                                                    .append(addendumText()).append(noteworthyText(precipitations, storms))
                                            }
                                            else {
                                                // Next week's condition is recorded in the
                                                // exclusions. These not-null assertions throw when
                                                // next week or its condition is missing, and the
                                                // catch turns that into the plain fallback.
                                                if (nextWeek!!.condition!!.value is Precipitation) {
                                                    precipitations.add((nextWeek!!.condition!!.value as Precipitation).kind.simplify())
                                                }
                                                else if (nextWeek!!.condition!!.value is Storm) {
                                                    storms.add((nextWeek!!.condition!!.value as Storm).kind)
                                                }
                                                // With a first-week condition, a
                                                // remainder-versus-next-week sentence follows.
                                                // Without one, the prevalent phrase comes with a
                                                // temperature phrase.
                                                data.firstWeek.condition?.condition?.let { firstWeekCondition ->
                                                    localizationProvider.getString("week_remainder_condition_diff_next",
                                                        firstWeekCondition.descriptiveLabel, nextWeek!!.condition!!.value.descriptiveLabel)
                                                        .append(addendumText()).append(temperatureText(temperatureStreak))
                                                        .append(noteworthyText(precipitations, storms))
                                                } ?: run {
                                                    localizationProvider.getString("shortened_condition_prevalent",
                                                        prevalentSummary(condition.lessDescriptiveLabel))
                                                        .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                                        .append(addendumText()).append(noteworthyText(precipitations, storms))
                                                }
                                            }
                                        }
                                        else {
                                            (if (condition !is Clear && condition !is Cloudy) {
                                                localizationProvider.getString("shortened_condition_prevalent",
                                                    prevalentSummary(condition.lessDescriptiveLabel))
                                            }
                                            else {
                                                prevalentSummary(condition.descriptiveLabel)
                                            }).combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                                .append(addendumText()).append(noteworthyText(precipitations, storms))
                                        }
                                    }
                                    Weekframe.WEEKEND -> {
                                        if (data.isConditionDiffNextWeek) {
                                            // WEEKEND phase with a different next week. The
                                            // assertions throw when nextWeek or its condition is
                                            // null, which ends in the catch fallback. value is
                                            // recorded in the exclusions before the sentence is
                                            // built.
                                            val upcomingWeek = data.nextWeek!!
                                            val value = data.nextWeek!!.condition!!.value
                                            when (value) {
                                                is Precipitation -> precipitations.add(value.kind.simplify())
                                                is Storm -> storms.add(value.kind)
                                            }
                                            // With a weekend condition, the date from firstDate
                                            // with 2 decides the wording. When its weekday equals
                                            // the first day of the upcoming week, the plain
                                            // difference template is used. Otherwise the day is
                                            // named. No date also gives the plain template. Both
                                            // macros are passed as except, so the noteworthy block
                                            // is blank when either is PRECIPITATION.
                                            weekendCondition?.let { current ->
                                                (data.firstDate(value, 2)?.let { date ->
                                                    if (upcomingWeek.startsFrom.firstDay == date.dayOfWeek) {
                                                        localizationProvider.getString("weekend_condition_diff_next",
                                                            current.descriptiveLabel, value.descriptiveLabel)
                                                    }
                                                    else {
                                                        localizationProvider.getString("weekend_plus_condition_diff_next_day",
                                                            current.descriptiveLabel, value.descriptiveLabel, date.dayOfWeek.localizedName)
                                                    }
                                                } ?: run {
                                                    localizationProvider.getString("weekend_condition_diff_next",
                                                        current.descriptiveLabel, value.descriptiveLabel)
                                                }).append(addendumText()).append(temperatureText(temperatureStreak))
                                                    .append(noteworthyText(precipitations, storms, current.macro, value.macro))
                                            } ?: run {
                                                // The addendum is computed once because its
                                                // emptiness also picks the divider: DASH after a
                                                // non-blank addendum, COMMA otherwise.
                                                val addendum = addendumText()
                                                prevalentSummary(condition.descriptiveLabel).combine(addendum)
                                                    .combine(temperatureText(temperatureStreak, false),
                                                        if (addendum.isBlank()) StringDivider.COMMA else StringDivider.DASH)
                                                    .append(noteworthyText(precipitations, storms))
                                            }
                                        }
                                        else {
                                            // Same condition continuing into next week, with the
                                            // temperature as a phrase.
                                            localizationProvider.getString("week_condition_continuation_next",
                                                prevalentSummary(condition.descriptiveLabel))
                                                .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                                .append(addendumText()).append(noteworthyText(precipitations, storms))
                                        }
                                    }
                                    Weekframe.UNDETERMINED -> String.BLANK
                                }
                            )
                        }
                    }
                }
                // A condition whose text adds nothing (see ordinal 0 above) leaves the empty check to fill in.
                if (data.condition == null) {
                    // No single condition: describe the mix of conditions
                    val mixedConditions = data.anyMixedConditions()
                    // Macros that describe only the sky. A mix made only of these gets the linear
                    // or fragmented sky templates.
                    val skyConditions = listOf(Macro.CLOUDY, Macro.CLEAR)
                    // Only a mix of exactly two conditions is described here. Any other result
                    // goes to the leading and trailing run checks.
                    if (mixedConditions != null && mixedConditions.size == 2) {
                        if (mixedConditions.any { !skyConditions.contains(it) }) {
                            // When one of the two is not a sky macro, only a linear sequence is
                            // phrased. A non-linear mix adds nothing, and the empty check below
                            // supplies the text. The second macro's first date is asserted
                            // non-null.
                            if (data.isMixedConditionsSequenceLinear) {
                                substrings.add(localizationProvider.getString(
                                    if (data.firstPhase == Weekframe.START) "week_start_mixed_conditions_linear" else "week_mixed_conditions_linear",
                                    if (mixedConditions[0] == Macro.PRECIPITATION && data.pkind != null) data.pkind!!.toFormattedString() else mixedConditions[0].descriptiveLabel,
                                    if (mixedConditions[1] == Macro.PRECIPITATION && data.pkind != null) data.pkind!!.toFormattedString() else mixedConditions[1].descriptiveLabel,
                                    data.firstDate(mixedConditions[1].macro)!!.dayOfWeek.localizedName))
                            }
                        }
                        else {
                            // Both conditions are sky macros. A linear sequence chooses between
                            // the next-week and current-week templates using the same index test
                            // as the MIDDLE phase. Otherwise a fragmented template is picked by
                            // which macros appear.
                            substrings.add(localizationProvider.getString(
                                if (data.isMixedConditionsSequenceLinear) {
                                    val nextWeekCast = forecast.daily.nextWeek.firstOrNull()
                                    if (nextWeekCast != null && data.coverage.days.first() == nextWeekCast.index) {
                                        "next_week_conditions_mixed_linear"
                                    }
                                    else {
                                        "week_conditions_mixed_linear"
                                    }
                                }
                                else if (listOf(Macro.CLEAR, Macro.PRECIPITATION).all { mixedConditions.contains(it) }) {
                                    "week_conditions_mixed_fragmented_clear_precipitation"
                                }
                                else if (listOf(Macro.CLOUDY, Macro.PRECIPITATION).all { mixedConditions.contains(it) }) {
                                    "week_conditions_mixed_fragmented_cloudy_precipitation"
                                }
                                else {
                                    "week_conditions_mixed_fragmented_clear_cloudy"
                                },
                                if (mixedConditions[0] == Macro.PRECIPITATION && data.pkind != null) data.pkind!!.toFormattedString() else mixedConditions[0].descriptiveLabel,
                                if (mixedConditions[1] == Macro.PRECIPITATION && data.pkind != null) data.pkind!!.toFormattedString() else mixedConditions[1].descriptiveLabel)
                                .append(addendumText()).append(temperatureText(temperatureStreak))
                                .append(noteworthyText(precipitations, storms)))
                        }
                    }
                    else {
                        // leading is a pair of a macro and a date, or null when no run qualifies.
                        // The template names the macro and the weekday after the pair's date.
                        val leading = data.isConditionForAtLeastFewDaysSame(Edge.LEADING)
                        if (leading != null) {
                            substrings.add(localizationProvider.getString("week_start_condition_remainder_mixed",
                                leading.first.descriptiveLabel, leading.second.dayOfWeek.next.localizedName)
                                .append(addendumText()).append(temperatureText(temperatureStreak))
                                .append(noteworthyText(precipitations, storms)))
                        }
                        else {
                            // Trailing run. When its macro is PRECIPITATION and the data has a
                            // pkind, that kind becomes the label and is recorded in the
                            // exclusions. Otherwise the macro's own label is used.
                            val trailing = data.isConditionForAtLeastFewDaysSame(Edge.TRAILING)
                            if (trailing != null) {
                                val label = data.pkind?.takeIf { trailing.first == Macro.PRECIPITATION }?.let {
                                    precipitations.add(it)
                                    it.toFormattedString()
                                } ?: trailing.first.descriptiveLabel
                                substrings.add(localizationProvider.getString("week_start_mixed_remainder_condition",
                                    label, trailing.second.dayOfWeek.localizedName)
                                    .append(addendumText()).append(temperatureText(temperatureStreak))
                                    .append(noteworthyText(precipitations, storms)))
                            }
                            else if (data.firstPhase == Weekframe.WEEKEND) {
                                // A series whose first phase is the weekend gets the undetermined
                                // template plus a temperature phrase.
                                substrings.add(localizationProvider.getString("week_conditions_mixed_undetermined")
                                    .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                    .append(addendumText()).append(noteworthyText(precipitations, storms)))
                            }
                            else {
                                // Otherwise the weekend condition, queried with true as second
                                // argument, anchors the sentence. A continuation day picks the
                                // minus templates, a continuation into next week names the day
                                // after it, and the START phase uses the weekend-prevalent
                                // templates. Nothing is added when no weekend condition exists.
                                data.condition(Weekframe.WEEKEND, true)?.let { weekendCondition ->
                                    substrings.add(
                                        (data.continuationWeekendFrom()?.let { week ->
                                            when (data.firstPhase) {
                                                Weekframe.START -> localizationProvider.getString("week_conditions_mixed_weekend_minus_prevalent",
                                                    weekendCondition.descriptiveLabel, week.localizedName)
                                                else -> data.continuationNextWeekTill()?.let { till ->
                                                    localizationProvider.getString("weekend_minus_plus_condition_diff_next_mixed",
                                                        weekendCondition.descriptiveLabel, week.localizedName, till.next.localizedName)
                                                } ?: localizationProvider.getString("weekend_minus_condition_diff_next_mixed",
                                                    weekendCondition.descriptiveLabel, week.localizedName)
                                            }
                                        } ?: when (data.firstPhase) {
                                            Weekframe.START -> localizationProvider.getString("week_conditions_mixed_weekend_prevalent",
                                                weekendCondition.descriptiveLabel)
                                            else -> data.continuationNextWeekTill()?.let { till ->
                                                localizationProvider.getString("weekend_plus_condition_diff_next_mixed",
                                                    weekendCondition.descriptiveLabel, till.next.localizedName)
                                            } ?: localizationProvider.getString("weekend_condition_diff_next_mixed",
                                                weekendCondition.descriptiveLabel)
                                        }).append(addendumText()).append(temperatureText(temperatureStreak))
                                            .append(noteworthyText(precipitations, storms))
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Fallback when no branch produced text, for example a frequency of ordinal 0 without
            // a streak, or a non-linear mix that includes a non-sky macro.
            if (longString.substrings.isEmpty()) {
                substrings.add(localizationProvider.getString("week_conditions_mixed_undetermined")
                    .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                    .append(addendumText()).append(noteworthyText(precipitations, storms)))
            }
            // Every long substring is turned into a sentence, replaced in place by index.
            longString.substrings.forEachIndexed { index, text ->
                longString.substrings[index] = text.makeSentence()
            }
            // Addendum entries get the same treatment, including the intensity contrasts added by
            // setStringsAddendum.
            longString.addendum.forEachIndexed { index, text ->
                longString.addendum[index] = text.makeSentence()
            }
        }
        catch (e: Exception) {
            // Fall back to simple condition summaries
            longString.substrings.clear()
            // Fallback text: the condition label with a temperature phrase, or the
            // mixed-conditions template when there is no single condition.
            data.condition?.let { condition ->
                substrings.add(condition.descriptiveLabel.combine(temperatureText(temperatureStreak, false), StringDivider.COMMA))
            } ?: substrings.add(localizationProvider.getString("mixed_conditions").combine(temperatureText(temperatureStreak, false), StringDivider.COMMA))
            // The short list is reset here as well, so after an exception it starts with the plain
            // label. setShort, which init runs next, then adds its own line after it.
            shorts.clear()
            data.condition?.let { condition ->
                shorts.add(condition.descriptiveLabel)
            } ?: shorts.add(localizationProvider.getString("mixed_conditions"))
        }
    }

  companion object {
    /**
     * The template name is temperature_ followed by the trajectory key and then sentence or
     * phrase. For a trajectory key X with sentence false it becomes temperature_X_phrase. It is
     * filled with the final measurement's value and weekday.
     */
    private fun temperature(streak: Streak?, sentence: Boolean = true): String {
      val sentenceOrPhrase = if (sentence) "sentence" else "phrase"
      return streak?.let {
        getLocalizationProvider().getString(
          "temperature_${streak.trajectory.strKey}_$sentenceOrPhrase",
          streak.finalMeasurement.point.str,
          streak.finalMeasurement.time.datetime.dayOfWeek.getLocalizedName(),
        )
      } ?: String.BLANK
    }

    // Describes on which days each condition of the given macro occurs, skipping the excluded kinds.
    private fun noteworthy(
      excluding: List<SimplePKind>,
      summary: DSeriesSummary,
      omitStorms: List<SKind>,
      macro: Macro,
    ): String {
      // The generic PRECIPITATION kind in the exclusions suppresses every precipitation note, not
      // only one kind.
      if (macro == Macro.PRECIPITATION && excluding.any { it == SimplePKind.PRECIPITATION }) return String.BLANK
      // Collects one sentence per kind that is not excluded. The sentences are joined at the end.
      val sentences = arrayListOf<String>()

      (if (macro == Macro.STORM) summary.data.stormMap else summary.data.precipitationMap).forEach { condition ->
        if (macro == Macro.PRECIPITATION && excluding.any { it == condition.key }) {
          // Kinds already named in the main sentence are skipped. This labelled return acts as
          // continue for the current map entry.
          return@forEach
        } else if (macro == Macro.STORM && omitStorms.any { it == condition.key }) {
          return@forEach
        }

        // Each map entry pairs a kind with its dates, and size is the number of those dates.
        val size = condition.value.size
        // Dates of this kind that numDatesAfterIn counts from the end of next week's last phase.
        // It is 0 when there is no next week.
        val nextWeekCount = summary.nextWeek?.let { it.lastPhase.ends.numDatesAfterIn(condition.value) } ?: 0
        // All precipitation dates of every kind, flattened. allConsecutive is computed from these
        // for both macros.
        val precipitationDates = summary.data.precipitationMap.map { it.value }.flatten()
        val allConsecutive = LocalDate.isConsecutiveDays(precipitationDates)
        // True only for precipitation, when the kind's distinct dates are as many as the forecast
        // casts. For example, 7 distinct rainy dates in a 7-cast forecast pick the each-day
        // template.
        val multipleCasts =
          macro == Macro.PRECIPITATION && condition.value.distinct().size == summary.data.forecast.size
        // True when every date of this kind was counted by nextWeekCount. The first day is then
        // wrapped in the next_x template.
        val nextWeek = nextWeekCount == size
        // Storm kinds use their noun and precipitation kinds their formatted string. The cast
        // expects every non-storm key to be a SimplePKind.
        val noun = when (val kind = condition.key) {
          is SKind -> kind.getNoun()
          else -> (kind as SimplePKind).toFormattedString()
        }

        // getString is resolved against the provider inside run. The chosen text is capitalised
        // through upperFirst and collected.
        getLocalizationProvider().run {
          when (size) {
            // Two dates. Both counted gives the next-week double template, one counted the mixed
            // one, none the plain double template. For example, dates on Tuesday and Thursday with
            // a count of 0 give condition_days_double with Tuesday and Thursday.
            2 -> getString(
              when (nextWeekCount) {
                2 -> "condition_next_week_double"
                1 -> "condition_day_single_next_week_single"
                else -> "condition_days_double"
              },
              noun,
              condition.value[0].dayOfWeek.getLocalizedName(),
              condition.value[1].dayOfWeek.getLocalizedName(),
            )

            // Three dates. A next-week count takes precedence over the consecutive test. When the
            // days are consecutive, the middle placeholder becomes the third day, so Monday,
            // Tuesday and Wednesday pass Monday, Wednesday and Wednesday and read as a range.
            3 -> {
              val consecutive =
                isConsecutive(condition.value[0].dayOfWeek, condition.value[1].dayOfWeek, condition.value[2].dayOfWeek)
              getString(
                when {
                  nextWeekCount == 3 -> "condition_next_week_treble"
                  nextWeekCount == 2 -> "condition_days_double_next_week_single"
                  nextWeekCount == 1 -> "condition_day_single_next_week_double"
                  consecutive -> "condition_consecutive_days_treble"
                  else -> "condition_days_treble"
                },
                noun,
                condition.value[0].dayOfWeek.getLocalizedName(),
                if (consecutive) condition.value[2].dayOfWeek.getLocalizedName() else condition.value[1].dayOfWeek.getLocalizedName(),
                condition.value[2].dayOfWeek.getLocalizedName(),
              )
            }

            else -> if (size > 3) {
              // More than three dates. Precipitation picks the each-day or from-day template;
              // storms pick consecutive or several by allConsecutive. Only the first date's day is
              // named, with the next-week form when nextWeek holds.
              getString(
                when {
                  (macro == Macro.PRECIPITATION) and multipleCasts -> "condition_days_consecutive_several_possible_each_day"
                  (macro == Macro.PRECIPITATION) -> "condition_days_consecutive_several_possible_from"
                  allConsecutive -> "condition_days_consecutive_several"
                  else -> "condition_days_several"
                },
                noun,
                if (nextWeek) getLocalizationProvider().getString("next_x", condition.value[0].dayOfWeek.getLocalizedName())
                else condition.value[0].dayOfWeek.getLocalizedName(),
              )
            } else {
              // Single date: the next-week form when it was counted, otherwise the plain
              // single-day form.
              getString(
                if (nextWeekCount == 1) "condition_next_week_single" else "condition_day_single",
                noun,
                condition.value[0].dayOfWeek.getLocalizedName(),
              )
            }
          }
        }.upperFirst(false).also { sentences.add(it) }
      }

      // The collected sentences are joined with concatenated. No qualifying entry gives BLANK.
      return if (sentences.isNotEmpty()) sentences.concatenated() else String.BLANK
    }

    /**
     * Forwards to airs, so the referenced flags of the given summary decide what is left out.
     */
    private fun addendum(summary: DSeriesSummary) = summary.airs()

    /**
     * The precipitation block is computed only when the series condition is not precipitation, the
     * block is not empty and PRECIPITATION is not among except. Storm notes are appended only in
     * that case, so they appear only together with precipitation notes. The text starts with two
     * line breaks so it reads as a separate paragraph.
     */
    private fun noteworthyExcept(summary: DSeriesSummary, excluding: List<SimplePKind>, omitStorms: List<SKind>, vararg except: Macro): String {
      return if (summary.data.condition?.macro != Macro.PRECIPITATION &&
        noteworthy(excluding, summary, omitStorms, Macro.PRECIPITATION).isNotEmpty() &&
        !except.contains(Macro.PRECIPITATION)
      ) {
        "\n\n" + noteworthy(excluding, summary, omitStorms, Macro.PRECIPITATION).append(noteworthy(excluding, summary, omitStorms, Macro.STORM))
      } else String.BLANK
    }

    private fun uncommonPrecipitation(
      s: String,
      canExpressHigh: Boolean,
      canExpressLow: Boolean,
      highPrecipitation: Precipitation?,
      highIntensity: PIntensity?,
      highFrequency: Frequency?,
      lowFrequency: Frequency?,
      lowIntensity: PIntensity?,
      highestChance: DayCast?,
      lowestChance: Precipitation?,
      generalFrequency: Frequency?,
      generalIntensity: PIntensity?,
    ): String {
      // Returns s unchanged unless one of the two flags is set. The weekend caller passes the
      // exclusive eitherDay and bothDays here.
      if (!canExpressHigh && !canExpressLow) return s
      // The first clause is combined with canExpressLow as its flag and the second with
      // canExpressHigh, each after a comma.
      return s.combine(
        if (highPrecipitation != null && highIntensity != null && highFrequency != null) {
          // Matching frequencies pick the frequency-specific template, otherwise the additional
          // one. The intensity is shown only when both intensities match; otherwise only the
          // simplified kind is shown.
          getLocalizationProvider().getString(
            if (highFrequency == lowFrequency) "abbreviated_shortened_precipitation_${highFrequency.strPluralisedKey}" else "abbreviated_shortened_precipitation_additional",
            if (highIntensity == lowIntensity) highIntensity.toFormattedString(highPrecipitation.kind.simplify(), true) else
              highPrecipitation.kind.simplify().toFormattedString(),
          )
        } else String.BLANK,
        StringDivider.COMMA,
        canExpressLow,
      ).combine(
        if (highestChance != null && lowestChance != null && generalFrequency != null && generalIntensity != null) {
          // General clause, which needs all four values: the merged frequency and intensity for
          // lowestChance's kind, plus the weekday of the highestChance cast.
          getLocalizationProvider().getString(
            "shortened_precipitation_${generalFrequency.strKey}",
            generalIntensity.toFormattedString(lowestChance.kind.simplify(), true),
            highestChance.time.datetime.dayOfWeek.getLocalizedName(),
          )
        } else String.BLANK,
        StringDivider.COMMA,
        canExpressHigh,
      )
    }

    private fun frequenciesPrecipitation(
      s: String,
      primaryPrecipitation: Condition?,
      secondaryPrecipitation: Condition?,
      primaryFrequency: Frequency?,
      secondaryFrequency: Frequency?,
      primaryDay: DayCast,
      secondaryDay: DayCast,
    ): String {
      // Works only when both conditions are Precipitation and both frequencies are known. Any
      // other case returns s untouched.
      return if (primaryPrecipitation is Precipitation && secondaryPrecipitation is Precipitation && primaryFrequency != null && secondaryFrequency != null) {
        // The same frequency gives one weekend clause. Different frequencies give one clause per
        // day, joined with AND, each naming its own day.
        if (primaryFrequency == secondaryFrequency) {
          s.combine(
            other = getLocalizationProvider().getString("abbreviated_condition_weekend_${primaryFrequency.strKey}"),
            divider = StringDivider.COMMA,
          )
        } else {
          s.combine(
            other = getLocalizationProvider().getString(
              "abbreviated_condition_day_${primaryFrequency.strKey}",
              primaryDay.time.datetime.dayOfWeek.getLocalizedName(),
            ).combine(
              other = getLocalizationProvider().getString(
                "abbreviated_condition_day_${secondaryFrequency.strKey}",
                secondaryDay.time.datetime.dayOfWeek.getLocalizedName(),
              ),
              divider = StringDivider.AND,
            ),
            divider = StringDivider.COMMA,
          )
        }
      } else s
    }
  }

    // Adds a storm note for the two days when neither day's leading condition is already a storm.
    private fun setStringsNoteworthy(
        condition1: Condition?,
        condition2: Condition?,
        cast1: DayCast,
        cast2: DayCast,
        summary: DSeriesSummary
    ) {
        // The note is built from each day's own storm frequency and first storm condition,
        // independent of the days' prevalent conditions.
        if (condition1 !is Storm && condition2 !is Storm) {
            val frequency1 = cast1.series?.data?.frequency(Macro.STORM)
            val frequency2 = cast2.series?.data?.frequency(Macro.STORM)
            val storm1 = cast1.weather.conditions.filterIsInstance<Storm>().firstOrNull()
            val storm2 = cast2.weather.conditions.filterIsInstance<Storm>().firstOrNull()
            when {
                // The same storm with the same frequency on both days gives one weekend clause.
                storm1 != null && storm1 == storm2 && frequency1 != null && frequency1 == frequency2 ->
                    summary.substrings.add(localizationProvider.getString("condition_additional_weekend_${frequency1.strKey}", storm1.descriptiveMicro))
                // Different storms, each with a known frequency, give two day clauses joined with
                // AND.
                storm1 != null && storm2 != null && storm1 != storm2 && frequency1 != null && frequency2 != null ->
                    summary.substrings.add(
                        localizationProvider.getString("condition_day_single_${frequency1.strKey}", storm1.descriptiveMicro, getLocalizedName(cast1.time.datetime.dayOfWeek)).combine(
                            localizationProvider.getString("condition_additional_day_single_${frequency2.strKey}", storm2.descriptiveMicro, getLocalizedName(cast2.time.datetime.dayOfWeek)),
                            StringDivider.AND
                        )
                    )
                else -> {
                    // Only the first day is used when it alone has a storm; otherwise the second day is used.
                    val storm = if (storm1 != null && storm2 == null) storm1 else storm2
                    val frequency = if (storm1 != null && storm2 == null) frequency1 else frequency2
                    val cast = if (storm1 != null && storm2 == null) cast1 else cast2
                    // Nothing is added when the chosen day has no storm or no frequency. For
                    // example, the same storm on both days with the second day's frequency null
                    // adds nothing.
                    if (storm != null && frequency != null)
                        summary.substrings.add(localizationProvider.getString("condition_additional_day_single_${frequency.strKey}", storm.descriptiveMicro, getLocalizedName(cast.time.datetime.dayOfWeek)))
                }
            }
        }
    }

    private fun setStringsTemperature(cast1: DayCast, summary: DSeriesSummary, cast2: DayCast) {
        // The maximum of apparent temperature when the series endpoint is apparent temperature,
        // otherwise of plain temperature, for each day.
        val maxTemperature1 = cast1[if (summary.data.endpoint == Endpoint.APPARENT_TEMPERATURE) Endpoint.APPARENT_TEMPERATURE else Endpoint.TEMPERATURE, Extrema.MAX]
        val maxTemperature2 = cast2[if (summary.data.endpoint == Endpoint.APPARENT_TEMPERATURE) Endpoint.APPARENT_TEMPERATURE else Endpoint.TEMPERATURE, Extrema.MAX]
        // A day without that maximum ends the comparison with nothing added.
        if (maxTemperature1 != null && maxTemperature2 != null) {
            // Equality is tested on the display strings. The int values are compared only when
            // these differ.
            if (maxTemperature1.str == maxTemperature2.str) summary.substrings.add(localizationProvider.getString("temperature_weekend_equality_exact", maxTemperature1.str))
            else {
                // Second day minus first. For example, 18 and 22 give 4, a positive difference,
                // which Trajectory.determine maps to a trajectory.
                val difference = maxTemperature2.int - maxTemperature1.int
                val trajectory = Trajectory.determine(difference)
                when (trajectory) {
                    // Small changes name the warmer day: isIncreasing picks the second day's value
                    // and name, otherwise the first day's.
                    Trajectory.UPWARDS, Trajectory.DOWNWARDS -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_equality_approximate",
                            if (trajectory.isIncreasing) maxTemperature2.str else maxTemperature1.str,
                            if (trajectory.isIncreasing) getLocalizedName(cast2.time.datetime.dayOfWeek) else getLocalizedName(cast1.time.datetime.dayOfWeek)
                        )
                    )
                    // SLIDE states the first day's value and day, then the absolute change and the
                    // second day.
                    Trajectory.SLIDE -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_second_slide",
                            maxTemperature1.str,
                            getLocalizedName(cast1.time.datetime.dayOfWeek),
                            Temperature.toString(abs(difference)),
                            getLocalizedName(cast2.time.datetime.dayOfWeek)
                        )
                    )
                    // BUMP names the second day and its maximum.
                    Trajectory.BUMP -> summary.substrings.add(localizationProvider.getString("temperature_weekend_second_increase", getLocalizedName(cast2.time.datetime.dayOfWeek), maxTemperature2.str))
                    // DROP names the first day's maximum, the first day and the second day.
                    Trajectory.DROP -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_second_decrease",
                            maxTemperature1.str,
                            getLocalizedName(cast1.time.datetime.dayOfWeek),
                            getLocalizedName(cast2.time.datetime.dayOfWeek)
                        )
                    )
                    // SURGE states the absolute change together with the second day's maximum and
                    // day.
                    Trajectory.SURGE -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_second_surge",
                            Temperature.toString(abs(difference)),
                            maxTemperature2.str,
                            getLocalizedName(cast2.time.datetime.dayOfWeek)
                        )
                    )
                    else -> {}
                }
            }
        }
    }

    private fun setStringsAddendum(
        condition1: Condition?,
        condition2: Condition?,
        cast1: DayCast,
        cast2: DayCast,
        summary: DSeriesSummary
    ) {
        // An intensity contrast is built only for a precipitation first condition that differs
        // from a non-null second condition that isSimilar reports as similar.
        if (condition1 is Precipitation && condition1 != condition2 && condition2 != null && condition1.isSimilar(condition2, false)) {
            // precipitation1 holds the second condition and precipitation2 holds the first, so
            // lapse is the first's intensity ordinal minus the second's. Heavier intensities are
            // declared first, so a positive lapse means the second is heavier.
            val precipitation1 = condition2 as Precipitation
            val precipitation2 = condition1
            // Equal intensities add nothing to the addendum.
            if (precipitation2.intensity != precipitation1.intensity) {
                // For example, ordinals 1 (HEAVY) for precipitation1 and 3 (LIGHT) for
                // precipitation2 give a lapse of 2, so maxCondition is precipitation1's intensity.
                val lapse = precipitation2.intensity.ordinal - precipitation1.intensity.ordinal
                val trajectory = Trajectory.determine(lapse)
                // The scale derived from the trajectory picks the template suffix. maxLevel and
                // minLevel come from the two intensities regardless of their order.
                val scale = PIntensity.scale(trajectory)
                val maxLevel = PIntensity.maxLevel(precipitation2.intensity, precipitation1.intensity)
                val minLevel = PIntensity.minLevel(precipitation2.intensity, precipitation1.intensity)
                val maxCondition = if (lapse > 0) precipitation1.intensity else precipitation2.intensity
                val minCondition = if (lapse > 0) precipitation2.intensity else precipitation1.intensity
                // maxCast is the day of the heavier intensity, which is cast1 when lapse is
                // positive. minCast is the other day.
                val maxCast = if (lapse > 0) cast1 else cast2
                val minCast = if (lapse > 0) cast2 else cast1
                when {
                    // A high maximum gives one clause that names only the heavier day.
                    maxLevel.isHigh() -> summary.addendum.add(localizationProvider.getString("pintensity_weekend_high_diff_${scale.strKey}", getLocalizedName(maxCast.time.datetime.dayOfWeek)))
                    // An average maximum with a low minimum gives two clauses. A decreasing
                    // trajectory names the heavier day first and then the lighter one; otherwise
                    // the lighter day comes first and the heavier after.
                    maxLevel.isAverage() && minLevel.isLow() -> summary.addendum.add(
                        if (trajectory.isDecreasing)
                            localizationProvider.getString("condition_day_single", getString(maxCondition), getLocalizedName(maxCast.time.datetime.dayOfWeek))
                                .combine(localizationProvider.getString("pintensity_weekend_low_diff_${scale.strKey}", getLocalizedName(minCast.time.datetime.dayOfWeek)), StringDivider.COMMA)
                        else
                            localizationProvider.getString("condition_day_single", getString(minCondition), getLocalizedName(minCast.time.datetime.dayOfWeek))
                                .combine(localizationProvider.getString("pintensity_weekend_high_diff_basic", getLocalizedName(maxCast.time.datetime.dayOfWeek)), StringDivider.COMMA)
                    )
                    else -> summary.addendum.add(
                        localizationProvider.getString(
                            "condition_weekend_split",
                            getString(precipitation2.intensity),
                            getLocalizedName(cast2.time.datetime.dayOfWeek),
                            getString(precipitation1.intensity),
                            getLocalizedName(cast1.time.datetime.dayOfWeek)
                        )
                    )
                }
            }
        }
    }

    // Appends which day has more hours of precipitation when the two days differ.
    private fun setStringsPextra(
        str: String,
        cast1: DayCast,
        cast2: DayCast,
        condition1: Precipitation,
        condition2: Precipitation
    ): String {
        // Both series are needed. A missing details entry counts as 0 hours. For example, 5 hours
        // against 2 passes 3 to Scale.determine and names cast1's day.
        if (cast1.series != null && cast2.series != null) {
            val numHours1 = cast1.series!!.data.details(condition1)?.numHours ?: 0
            val numHours2 = cast2.series!!.data.details(condition2)?.numHours ?: 0
            // Equal hours return the text unchanged.
            return if (numHours1 != numHours2)
                str.combine(
                    localizationProvider.getString(
                        "abbreviated_condition_day_increase_${Scale.determine(abs(numHours1 - numHours2)).strKey}",
                        if (numHours1 > numHours2) getLocalizedName(cast1.time.datetime.dayOfWeek) else getLocalizedName(cast2.time.datetime.dayOfWeek)
                    ), StringDivider.COMMA
                )
            else str
        }
        return str
    }

    fun setShort() {
        // Starts blank. Each branch overwrites or extends it, and the result is added as one short
        // entry at the end.
        var output = String.BLANK

        // Weekend: compares the first weather conditions of the first and last casts, not their
        // prevalent ones.
        if (data.coverage.isWeekend) {
            //condition
            val firstCondition = data.forecast.first().weather.conditions.first()
            val lastCondition = data.forecast.last().weather.conditions.first()
            output =
                if (firstCondition == lastCondition)
                    // Equal conditions use the full label. Otherwise div may merge the two, and a
                    // null merge gives a split template naming both days.
                    firstCondition.fullyDescriptiveLabel
                else
                    firstCondition
                        .div(lastCondition)
                        ?.fullyDescriptiveLabel
                        ?: localizationProvider.getString(
                            "shortened_condition_weekend_split",
                            firstCondition.fullyDescriptiveLabel,
                            settings.weekend.value.first().localizedName,
                            lastCondition.fullyDescriptiveLabel,
                            settings.weekend.value.last().localizedName)
            //air
            (data.airCounter)
                .filter { it.totalOccurrence.isPrevalent() }
                .maxByOrNull { it.totalOccurrence.value }
                ?.air
                ?.adjective
                ?.let { output = output.combine(localizationProvider.getString("condition_additional", it)) }
        }
        else {
            // The weekend-phase condition. It extends a single-condition line and also serves as a
            // last resort when there is no condition.
            val weekendish = data.condition(Weekframe.WEEKEND)

            //condition, followed by air; null when there is no condition
            val summarized: Unit? = data.condition?.let { condition ->
                output = when (condition) {
                    is Macro -> localizationProvider.getString(
                        "shortened_condition_prevalent",
                        condition.descriptiveLabel
                    )
                    else -> condition.fullyDescriptiveLabel
                }

                // Compared with equality, not isSimilar, so any weekend condition that differs is
                // appended after a comma.
                val isWeekendCombined =
                    if (weekendish != null && weekendish != condition) {
                        output = output.combine(
                            localizationProvider.getString(
                                "shortened_condition_weekend",
                                weekendish.fullyDescriptiveLabel),
                            divider = StringDivider.COMMA
                        )
                        // The flag decides how the air adjective is joined below.
                        true
                    }
                    else false
                //air
                (data.airCounter)
                    .filter { it.totalOccurrence.isPrevalent() }
                    .maxByOrNull { it.totalOccurrence.value }
                    ?.air
                    ?.adjective
                    ?.let {
                        // After a weekend clause, the air adjective goes into the additional
                        // template behind a dash. Otherwise the bare adjective joins with
                        // AMPERSAND.
                        output = output.combine(
                            if (isWeekendCombined) localizationProvider.getString("condition_additional", it) else it,
                            divider = if (isWeekendCombined) StringDivider.DASH else StringDivider.AMPERSAND
                        )
                    }
                Unit
            }

            // Reached only when data.condition is null, since the let result is always Unit
            // otherwise.
            if (summarized == null) {
                //noteworthy air
                data.airCounter
                    .filter { it.totalOccurrence.isPrevalent() && it.air.isNoteworthy() }
                    .maxByOrNull { it.totalOccurrence.value }
                    ?.air
                    ?.adjective
                    ?.let { output = it }
                //secondary noteworthy air
                if (data.airCounter.size.isMany())
                    // The second most frequent noteworthy air, prevalent or not, joined with
                    // AMPERSAND. drop(1) skips the first entry of the sorted list.
                    data.airCounter
                        .filter { it.air.isNoteworthy() }
                        .sortedByDescending { it.totalOccurrence.value }
                        .drop(1)
                        .firstOrNull()
                        ?.let {
                            output = output.combine(it.air.adjective, StringDivider.AMPERSAND)
                        }

                // Nothing usable yet: the undetermined-week template plus the weekend condition,
                // or the fully undetermined template when there is no weekend condition.
                if (output.isNull()) {
                    //resort to weekend condition
                    if (weekendish != null) {
                        output = localizationProvider.getString("shortened_condition_week_undetermined").combine(
                            localizationProvider.getString("shortened_condition_weekend", weekendish.fullyDescriptiveLabel),
                            divider = StringDivider.COMMA)
                    }
                    else {
                        output = localizationProvider.getString("shortened_condition_undetermined")
                    }
                }
                else if (weekendish != null) {
                    //weekend
                    output = output.combine(
                        localizationProvider.getString("shortened_condition_weekend", weekendish.fullyDescriptiveLabel),
                        divider = StringDivider.COMMA)
                }
            }
        }

        // Noteworthy precipitation or storm clause, each through its own frequency key. The storm
        // kind goes to getString as is; the precipitation kind is formatted first.
        if (data.anyNoteworthy) {
            var noteworthyOutput = String.BLANK
            // With both present, the precipitation clause comes first and the storm clause follows
            // after a comma.
            if (data.anyStorm && data.anyPrecipitation) {
                val pFrequency = data.frequency(Macro.PRECIPITATION)
                val pType = data.pkind?.toFormattedString()
                if (pType != null)
                    noteworthyOutput = localizationProvider.getString("shortened_condition_${pFrequency.strKey}", pType)

                val sFrequency = data.frequency(Macro.STORM)
                val sType = data.skind
                if (sType != null)
                    noteworthyOutput = noteworthyOutput.combine(
                        localizationProvider.getString("shortened_condition_${sFrequency.strKey}", sType),
                        StringDivider.COMMA
                    )
            }
            else if (data.anyPrecipitation) {
                val pFrequency = data.frequency(Macro.PRECIPITATION)
                val pType = data.pkind
                if (pType != null)
                    noteworthyOutput = localizationProvider.getString("shortened_condition_${pFrequency.strKey}", pType.toFormattedString())
            }
            else if (data.anyStorm) {
                val sFrequency = data.frequency(Macro.STORM)
                val sType = data.skind
                if (sType != null)
                    noteworthyOutput = localizationProvider.getString("shortened_condition_${sFrequency.strKey}", sType)
            }

            // DASH when the line already contains a comma but no en dash, COMMA otherwise. For
            // example, a weekend split line that already holds a comma gets a dash before the
            // noteworthy clause.
            output = output.combine(
                noteworthyOutput,
                divider = if (output.contains(",") && !output.contains("–")) StringDivider.DASH else StringDivider.COMMA)
        }

        // Added rather than replacing, so an entry from the exception path of setStrings stays in
        // front.
        shorts.add(output)
    }

    private fun airs(): String {
        val listOfAir: MutableList<AirWeekCounter> =
            data.airCounter
                .filter {
                    // Only airs whose total occurrence is at least MAINLY and that are noteworthy
                    // qualify.
                    it.totalOccurrence >= Occurrence.MAINLY
                            && it.air.isNoteworthy()
                }.toMutableList()

        // The highest-priority moisture entry. Together with the movement entry below, it rebuilds
        // the list with at most two entries, moisture first.
        val moistureEntry = listOfAir.filter { it.air is Air.Moisture }
            .maxByOrNull { it.air.priority }

        val movementEntry = listOfAir.filter { it.air is Air.Movement }
            .maxByOrNull { it.air.priority }

        //keep only the highest-priority moisture and movement entries
        listOfAir.clear()
        if (moistureEntry != null)
            listOfAir.add(moistureEntry)
        if (movementEntry != null)
            listOfAir.add(movementEntry)

        if (listOfAir.isNotEmpty()) {
            // With two entries and neither flag set, one double template carries both adjectives.
            // Otherwise only the first entry is considered, and only when its kind is not yet
            // referenced.
            return if (listOfAir.size.isMany()
                    && !isMoistureReferencedInSummary
                    && !isMovementReferencedInSummary
            ) {
                localizationProvider
                    .getString(
                        "conditions_double_additional",
                        listOfAir.first().air.adjective,
                        listOfAir.last().air.adjective
                    )
            } else {
                when {
                    listOfAir.first().air is Air.Movement
                            && !isMovementReferencedInSummary ->
                    {
                        // The template name gains the weekend suffix through addIf when the
                        // coverage is a weekend.
                        localizationProvider
                            .getString(
                                "condition_additional"
                                        + addIf(
                                    "weekend",
                                    data.coverage.isWeekend,
                                    Edge.TRAILING
                                ),
                                listOfAir.first().air.adjective
                            )
                    }
                    listOfAir.first().air is Air.Moisture
                            && !isMoistureReferencedInSummary ->
                    {
                        localizationProvider
                            .getString(
                                "condition_additional"
                                        + addIf(
                                    "weekend",
                                    data.coverage.isWeekend,
                                    Edge.TRAILING
                                ),
                                listOfAir.first().air.adjective
                            )
                    }
                    else -> String.BLANK
                }
            }
        }
        else
            return String.BLANK
    }

    private fun setLevels() {
        // Each endpoint with a levels entry in analytics.max is described. An endpoint without one
        // gets no phrase.
        Endpoint.entries.forEach { endpoint ->
            data.analytics.max.levels.entries.firstOrNull { it.key == endpoint }?.let { entry ->
                val positives = entry.value.filter { it.level.isPositiveNoteworthy(endpoint) }.sortedBy { it.level.priority }
                // positives ascend by priority and negatives descend, so the first of each is the
                // lowest positive and the highest negative.
                val negatives = entry.value.filter { it.level.isNegativeNoteworthy(endpoint) }.sortedByDescending { it.level.priority }

                // Min-negatives ascend and max-negatives descend by priority, so their firsts are
                // the lowest min-negative and the highest max-negative.
                val minNegatives = entry.value.filter { it.level.isMinNegativeNoteworthy(endpoint) }.sortedBy { it.level.priority }
                val maxNegatives = entry.value.filter { it.level.isMaxNegativeNoteworthy(endpoint) }.sortedByDescending { it.level.priority }

                // The first counter whose occurrence is prevalent. It is looked up again as
                // percentage below.
                val prevalentLevel = entry.value.firstOrNull { it.occurrence.isPrevalent() }

                // Worst case that outranks the prevalent level; the frequency is kept only when determined
                var maxWorstCounter = maxNegatives.firstOrNull()
                var maxFreq: Frequency? = null
                // The top max-negative is kept only when it outranks the prevalent level. Its
                // frequency is kept only when determined, and the counter is dropped if its level
                // equals the first positive level.
                maxWorstCounter?.let { maxWorst ->
                    if (prevalentLevel != null && maxWorst.level.priority > prevalentLevel.level.priority) {
                        maxFreq = data.frequency(maxWorst.level, endpoint).takeIf { it?.isDetermined == true }
                        if (maxWorst.level == positives.firstOrNull()?.level) maxWorstCounter = null
                    } else maxWorstCounter = null
                }
                // Otherwise the lowest min-negative that outranks the prevalent level is tried.
                // Its frequency is stored even when the counter is rejected for matching the first
                // positive level, so worstCaseFreq can be set while worstCaseCounter is null.
                if (maxWorstCounter == null) {
                    minNegatives.firstOrNull()?.let { lvlcsec ->
                        if (prevalentLevel != null && lvlcsec.level.priority > prevalentLevel.level.priority) {
                            val freq = data.frequency(lvlcsec.level, endpoint).takeIf { it?.isDetermined == true }
                            if (lvlcsec.level != positives.firstOrNull()?.level) { maxWorstCounter = lvlcsec }
                            maxFreq = freq
                        }
                    }
                }

                // Copied into vals because a var changed inside a lambda cannot be smart cast. The
                // branches below rely on null checks of these two.
                val worstCaseCounter = maxWorstCounter
                val worstCaseFreq = maxFreq

                // Levels mentioned in the prevalent path. The contrast step at the end tests them,
                // and the list stays empty when no level is prevalent.
                val levelCollector = mutableListOf<Level>()

                // The endpoint's maximum point. When it is absent, nothing is written for the
                // endpoint.
                data.analytics.max.max(endpoint)?.also { maxpv ->
                    val percentage = entry.value.firstOrNull { it.occurrence.isPrevalent() }
                    val isPositiveNoteworthy: Boolean

                    if (percentage != null) {
                        levelCollector.add(percentage.level)
                        isPositiveNoteworthy = percentage.level.isPositiveNoteworthy(endpoint)

                        // The labelled run lets return@discard end after the worst-case phrase and
                        // skip the plain summary below.
                        run discard@{
                            if (worstCaseFreq != null) {
                                // Both the worst-case counter and its frequency are required. With
                                // only the frequency set, control falls through to the plain
                                // summary.
                                worstCaseCounter?.also { worstCase ->
                                    levelCollector.add(worstCase.level)
                                    // True when both levels fall on the same side: both
                                    // positive-noteworthy or both not. The two condition
                                    // flags below split on isSparse, so at most one of the two
                                    // peak clauses is flagged.
                                    val alsoPositiveNoteworthy = isPositiveNoteworthy == worstCase.level.isPositiveNoteworthy(endpoint)
                                    // One phrase per endpoint type. It gives the prevalent level
                                    // with its occurrence, then the worst case with its frequency,
                                    // then the peak value clause.
                                    levels.getOrPut(endpoint) { mutableListOf() }.add(
                                        when (endpoint) {
                                            // Cloud cover uses summary for both the prevalent and
                                            // the worst-case level.
                                            Endpoint.CLOUD_COVER -> {
                                                localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.summary(endpoint))
                                                    .combine(localizationProvider.getString("shortened_condition_${worstCaseFreq.strKey}", worstCase.level.summary()), StringDivider.COMMA)
                                            }
                                            // Precipitation probability uses the probability
                                            // level's shortened summary together with the pkind.
                                            Endpoint.PRECIP_PROBABILITY -> {
                                                (percentage.level as ProbabilityLevel).shortenedSummary(endpoint, data.pkind)
                                                    .combine(localizationProvider.getString("shortened_condition_${worstCaseFreq.strKey}", worstCase.level.abbreviatedSummary), StringDivider.COMMA)
                                            }
                                            // For UV index, sparse frequencies switch to the
                                            // single-day template, which names the worst case's
                                            // first day.
                                            Endpoint.UV_INDEX -> {
                                                localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.shortenedSummary(endpoint))
                                                    .combine(localizationProvider.getString(if (worstCaseFreq.isSparse) "condition_day_single" else "shortened_condition_${worstCaseFreq.strKey}", worstCase.level.shortenedSummary(endpoint), worstCase.first.datetime.dayOfWeek.getLocalizedName()), StringDivider.COMMA)
                                            }
                                            else -> {
                                                // Other endpoints follow the UV pattern, using the
                                                // worst case's abbreviated short summary.
                                                localizationProvider.getString("shortened_condition_${percentage.occurrence.strKey}", percentage.level.shortenedSummary(endpoint))
                                                    .combine(localizationProvider.getString(if (worstCaseFreq.isSparse) "condition_day_single" else "shortened_condition_${worstCaseFreq.strKey}", worstCase.level.abbreviatedShortSummary, worstCase.first.datetime.dayOfWeek.getLocalizedName()), StringDivider.COMMA)
                                            }
                                        }.combine(
                                            localizationProvider.getString("endpoint_peak_day_sentence", endpoint.value_label(maxpv.point, data.pkind), maxpv.time.datetime.date.dayOfWeek.getLocalizedName()),
                                            condition = alsoPositiveNoteworthy && !worstCaseFreq.isSparse
                                        ).combine(
                                            localizationProvider.getString("shortened_endpoint_peak_day_sentence", endpoint.value_label(maxpv.point, data.pkind)),
                                            condition = alsoPositiveNoteworthy && worstCaseFreq.isSparse
                                        )
                                    )
                                    return@discard
                                }
                            }
                            // Plain summary path. The peak phrase is joined only when the peak's
                            // level is on the same side as the prevalent level but is a different
                            // level.
                            val maxLevel = maxpv.point.level
                            val isPureSummary = maxLevel != null && isPositiveNoteworthy == maxLevel.isPositiveNoteworthy(endpoint) && maxLevel != percentage.level
                            levels.getOrPut(endpoint) { mutableListOf() }.add(
                                (if (endpoint == Endpoint.PRECIP_PROBABILITY) {
                                    (percentage.level as ProbabilityLevel).shortenedSummary(endpoint, data.pkind).makeSentence()
                                } else {
                                    // Other endpoints wrap the level summary in the occurrence
                                    // template. Precipitation probability becomes a sentence built
                                    // from its shortened summary.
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
                        val occurrence = Occurrence.get(total, data.forecast.size)
                        // When there are several max-negatives that together are prevalent, the
                        // first's firstNegativeMax level is described. Cloudiness and Clarity
                        // levels take the week suffix, then come the worst case and the peak.
                        if (maxNegatives.size.isMany() && occurrence.isPrevalent()) {
                            maxNegatives.first().level.firstNegativeMax?.let { firstNegativeMax ->
                                levels.getOrPut(endpoint) { mutableListOf() }.add(
                                    localizationProvider.getString("shortened_condition_" + occurrence.strKey + "week".addIf(firstNegativeMax is Cloudiness || firstNegativeMax is Clarity, Edge.TRAILING), firstNegativeMax.shortenedSummary(endpoint))
                                        .combine(
                                            if (worstCaseFreq != null && worstCaseCounter != null) {
                                                // The worst-case clause needs both the frequency and
                                                // the counter. The peak follows as a sentence after
                                                // a DASH when a frequency exists, or as a phrase
                                                // after a COMMA otherwise, and only when the
                                                // frequency is missing or not sparse. A sparse
                                                // frequency puts the bare value in brackets instead.
                                                // Probability endpoints word the value through
                                                // x_probability.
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
                            // Otherwise the minimum point and the summed min-negative counts are
                            // tried in the same way, ending with a nadir sentence.
                            data.analytics.min.min(endpoint)?.let { minpv ->
                                val minTotal = minNegatives.sumOf { it.count }
                                val minOccurrence = Occurrence.get(minTotal, data.forecast.size)
                                if (minOccurrence.isPrevalent()) {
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
                                                    condition = worstCaseFreq != null && !worstCaseFreq.isSparse || worstCaseFreq == null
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
                        // Fallback when neither path wrote a phrase for this endpoint.
                        if (endpoint !in levels.keys) {
                            // Raised to high when the chosen level's priority reaches
                            // ProbabilityLevel.HIGH.
                            var severity = "moderate"
                            when (endpoint) {
                                Endpoint.PRECIP_PROBABILITY -> {
                                    // lastOrNull on the descending list takes the level of the
                                    // lowest-priority max-negative. total picks the single, double
                                    // or multiple-day template. RAIN's formatted string is used
                                    // when pkind is null.
                                    maxNegatives.lastOrNull()?.level?.firstNegativeMax?.let { firstNegativeMax ->
                                        levels.getOrPut(endpoint) { mutableListOf() }.add(
                                            when (total) {
                                                1 -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    localizationProvider.getString("condition_probability_${severity}_day_single",
                                                        data.pkind?.toFormattedString() ?: SimplePKind.RAIN.toFormattedString(),
                                                        maxNegatives.first().first.datetime.dayOfWeek.getLocalizedName())
                                                }
                                                // The earlier of the first counter's first time and
                                                // the last counter's last time is named first. For
                                                // example, when the first counter starts on a Friday
                                                // and the last ends on an earlier Tuesday, Tuesday
                                                // comes first, then Friday.
                                                2 -> {
                                                    if (firstNegativeMax.priority >= ProbabilityLevel.HIGH.priority) severity = "high"
                                                    localizationProvider.getString("condition_probability_${severity}_day_double",
                                                        data.pkind?.toFormattedString() ?: SimplePKind.RAIN.toFormattedString(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName() else maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName(),
                                                        if (maxNegatives.first().times.first().datetime < maxNegatives.last().times.last().datetime) maxNegatives.last().times.last().datetime.dayOfWeek.getLocalizedName() else maxNegatives.first().times.first().datetime.dayOfWeek.getLocalizedName())
                                                }
                                                else -> {
                                                    // Three or more occurrences give the day range plus
                                                    // the peak probability phrase, with that phrase's
                                                    // period dropped.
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
                                // Thunder probability mirrors the precipitation case with the
                                // thunder noun. Its multiple-day template names no days.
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
                                    // Any other endpoint gets the undetermined template with the
                                    // peak phrase.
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
                        // With no prevalent level, the contrast step below treats the endpoint as
                        // not positive-noteworthy.
                        isPositiveNoteworthy = false
                    }

                    // Add the contrasting side when the collected levels lack it
                    if (levelCollector.any { it.isPositiveNoteworthy(endpoint) }) {
                        if (!levelCollector.any { it.isNegativeNoteworthy(endpoint) } && negatives.isNotEmpty()) {
                            negatives.firstOrNull()?.also { max ->
                                levels.getOrPut(endpoint) { mutableListOf() }.add(
                                    (if (max.count.isSingle()) {
                                        localizationProvider.getString("condition_day_single_emphasis", max.level.abbreviatedSummary,
                                            max.times.first().datetime.dayOfWeek.getLocalizedName()).upperFirst(false)
                                    } else if (max.count == 2)
                                        localizationProvider.getString("condition_days_double_emphasis",
                                            max.level.abbreviatedSummary, max.times.first().datetime.dayOfWeek.getLocalizedName(),
                                            max.times.last().datetime.dayOfWeek.getLocalizedName()).upperFirst(false)
                                    else localizationProvider.getString("condition_days_multiple", max.level.abbreviatedSummary).upperFirst(false))
                                        .combine(
                                            data.analytics.max.max(endpoint)?.takeIf { it.point.level?.isPositiveNoteworthy(endpoint) != isPositiveNoteworthy }?.let {
                                                if (max.count.isMany()) {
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
                    } else if (!(negatives.firstOrNull()?.occurrence?.isPrevalent() == false && endpoint.isProbability) && positives.isNotEmpty()) {
                        // Otherwise the lowest-priority positive level is added, unless the
                        // endpoint is a probability and its first negative is not prevalent.
                        positives.firstOrNull()?.also { min ->
                            levels.getOrPut(endpoint) { mutableListOf() }.add(
                                (if (min.count.isSingle()) {
                                    (if (endpoint.isProbability && coverage.days.size == 2) {
                                        // A probability over a two-day coverage gives the single
                                        // day's level plus the other cast's probability phrase.
                                        // That phrase is keyed by the peak level's lowercase name,
                                        // and the bracket is then skipped.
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
                                            // Same bracket rule as for the negative side, based on
                                            // the positive counter's count.
                                            if (min.count.isMany()) {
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

    // Picks the highest-priority noteworthy moisture and movement conditions
    // of the day and adds their adjectives to the summary sentence.
    private fun prevalentSummary(condition: String): String {
        // Same selection as airs: total occurrence at least MAINLY, noteworthy, then the best
        // moisture and the best movement entry by priority.
        val airConditions: MutableList<AirWeekCounter> = data.airCounter.filter { airWeekCounter ->
            airWeekCounter.totalOccurrence >= Occurrence.MAINLY
                    && airWeekCounter.air.isNoteworthy()
        }.toMutableList()

        val mostPredominantMoisture = airConditions.filter { airWeekCounter ->
            airWeekCounter.air is Air.Moisture
        }.maxByOrNull { it.air.priority }

        val mostPredominantMovement = airConditions.filter { airWeekCounter ->
            airWeekCounter.air is Air.Movement
        }.maxByOrNull { it.air.priority }

        airConditions.clear()

        if (mostPredominantMoisture != null) airConditions.add(mostPredominantMoisture)
        if (mostPredominantMovement != null) airConditions.add(mostPredominantMovement)

        if (airConditions.isNotEmpty()) {
            // Two adjectives mark both kinds as referenced, while one marks only its own kind.
            // airs reads these flags when the addendum is built later.
            if (airConditions.size.isMany()) {
                isMoistureReferencedInSummary = true
                isMovementReferencedInSummary = true

                // The condition and both adjectives fill the treble template, with a trailing
                // period trimmed so the phrase can be extended.
                return localizationProvider.getString(
                    "conditions_treble",
                    condition,
                    airConditions.first().air.adjective,
                    airConditions.last().air.adjective
                ).trimPeriod()
            } else {
                if (airConditions.first().air is Air.Movement) {
                    isMovementReferencedInSummary = true
                } else {
                    isMoistureReferencedInSummary = true
                }

                return localizationProvider.getString(
                    "conditions_double",
                    condition,
                    airConditions.first().air.adjective
                ).trimPeriod()
            }
        }
        // No qualifying air, so the condition alone is returned with its period trimmed.
        return condition.trimPeriod()
    }
}
