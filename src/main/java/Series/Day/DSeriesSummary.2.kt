package Series.Day

import Analytics.Streak
import Series.LongString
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
import zenletia.zenletia.Settings.settings
import kotlinx.serialization.Serializable
import libs.Enums.StringDivider
import libs.Extensions.localizedName
import libs.Extensions.next
import libs.Extensions.onWeekend
import varStrings.BLANK
import varStrings.addIf
import varStrings.append
import varStrings.combine
import varStrings.localizationProvider
import varStrings.makeSentence
import varStrings.toFormattedString

/**
 * This holds one day series' data and the long string its summary sentences are written into.
 */
@Serializable
class DSeriesSummary {
    private val data: DSeriesData
    private var longString: LongString

    /**
     * Builds the summary sentences of this day series into the substrings of the long string.
     * If anything fails on the way, the substrings fall back to the plain condition label.
     */
    fun setStrings() {
        var temperatureStreak: Streak? = data.firstStreak(settings.temperatureEndpoint)
        // This replaces the first streak with the largest-diff streak for the temperature
        // endpoint. It is null when analytics has no entry for that endpoint. It runs before the
        // try, so the fallback in the catch does not cover it.
        temperatureStreak = data.analytics.max.streaks.entries
            .firstOrNull { it.key == settings.temperatureEndpoint }?.value?.maxBy { it.diff }
        var precipitations = ArrayList<SimplePKind>()
        var storms = ArrayList<SKind>()
        try {
            // Clearing first keeps repeated calls from stacking sentences and makes the isEmpty
            // check below reflect only this run.
            longString.substrings.clear()
            // The weekend branch treats the first forecast entry as Saturday and the last as
            // Sunday. An empty forecast throws into the fallback, and a single entry plays both
            // days.
            if (data.coverage.isWeekend) {
                // Handle weekend forecasts
                val saturday = data.forecast.first()
                // The first listed condition counts as the day's main condition. An empty list
                // throws into the fallback.
                val sataturdayMainCondition = saturday.weather.conditions.first()
                val sunday = data.forecast.last()
                val sundayMainCondition = sunday.weather.conditions.first()
                // The series' prevalent condition takes priority, falling back to the main
                // condition when series, data or prevalent is null.
                val saturdayCondition: Condition = saturday.series?.data?.prevalent?.condition ?: sataturdayMainCondition
                val sundayCondition: Condition = sunday.series?.data?.prevalent?.condition ?: sundayMainCondition
                // True only when precipitation is the first listed condition but not the prevalent
                // one. Main Precipitation with prevalent Cloudy gives true; main and prevalent
                // both Precipitation gives false. With no series, the prevalent falls back to the
                // main condition, so the result is false.
                val saturdayPrecipes = saturdayCondition !is Precipitation && sataturdayMainCondition is Precipitation
                val sundayPrecipes = sundayCondition !is Precipitation && sundayMainCondition is Precipitation
                val bothDays = saturdayPrecipes && sundayPrecipes
                // This is an exclusive or: true when exactly one day has non-prevalent
                // precipitation.
                val eitherDay =
                    (saturdayPrecipes || sundayPrecipes) && !bothDays
                val saturdayPrecipitation =
                    saturday.weather.conditions.firstOrNull { it is Precipitation } as? Precipitation
                val sundayPrecipitation =
                    sunday.weather.conditions.firstOrNull { it is Precipitation } as? Precipitation
                // When both days have that non-prevalent precipitation, these merged values stay
                // null, so no single-day precipitation clause is built. Otherwise Saturday's value
                // wins and Sunday's is used only when Saturday's is null. The same rule applies to
                // frequency and intensity below.
                val precipitation = if (!bothDays) saturdayPrecipitation ?: sundayPrecipitation else null
                val saturdayFrequency = saturday.series?.data?.frequency(Macro.PRECIPITATION)
                val sundayFrequency = sunday.series?.data?.frequency(Macro.PRECIPITATION)
                val frequency = if (!bothDays) saturdayFrequency ?: sundayFrequency else null
                val saturdayIntensity = saturdayPrecipitation?.intensity
                val sundayIntensity = sundayPrecipitation?.intensity
                val intensity = if (!bothDays) saturdayIntensity ?: sundayIntensity else null
                // This holds the forecast entry of the one day with non-prevalent precipitation.
                // It is null when neither day or both days have it. Later branches compare it by
                // equality against saturday and sunday.
                val eitherPrecipitation = if (eitherDay) if (saturdayPrecipes) saturday else sunday else null
                // Identical conditions produce one sentence for the whole weekend. Precipitation
                // uses its full micro form.
                if (saturdayCondition == sundayCondition) {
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
                    // The conditions are similar but not equal. If plus yields a value, Saturday's
                    // micro description stands for both days. Otherwise two precipitations keep
                    // full detail only when their intensities match. With different intensities
                    // only the simplified kind is named, since no single intensity fits both days.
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
                    substrings.add(summaryText)
                }
                else {
                    // Each weekend day gets its own condition
                    substrings.add(
                        if (eitherPrecipitation == saturday && precipitation != null && frequency != null && intensity != null) {
                            // Saturday alone has the non-prevalent precipitation, and its kind,
                            // frequency and intensity are all known. The precipitation clause is
                            // attached straight after Saturday's clause, with Sunday's clause
                            // following after a comma. Day names come from settings.weekend, not
                            // from the forecast entries.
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
                            // The Sunday precipitation clause is built only when Sunday is the
                            // lone day with non-prevalent precipitation and kind, frequency and
                            // intensity are all known. Otherwise it is blank.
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
                                        // There is a single additional clause when either day
                                        // lacks precipitation or the days share a frequency or
                                        // intensity. The key is based on Saturday's frequency and
                                        // varies with whether both frequencies match. Intensity is
                                        // named only when both days share it. If Saturday has no
                                        // precipitation or frequency, the clause is blank even
                                        // when Sunday has some.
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
                                            String.BLANK
                                        }
                                    }
                                    else {
                                        // This is reached only with precipitation on both days and
                                        // both frequency and intensity differing, so
                                        // saturdayPrecipitation is non-null here. The appended
                                        // text is gated by bothDays.
                                        localizationProvider.getString("condition_additional_periodic_weekend",
                                            saturdayPrecipitation.kind.simplify().toFormattedString())
                                            .pextra(saturday, sunday, saturdayPrecipitation, sundayPrecipitation)
                                    },
                                    bothDays)
                        }
                    )
                }
                // In this branch the main weekend sentence is always the first substring, followed
                // by airs. The helpers below then run in this order.
                substrings.add(airs())
                weekendNoteworthy(saturdayCondition, sundayCondition, saturday, sunday)
                weekendTemperature(saturday, sunday)
                weekendAddendum(saturdayCondition, sundayCondition, sunday, saturday)
            }
            else {
                // Handle weekdays and other forecasts
                data.condition?.let { condition ->
                    val conditionFrequency = data.frequency(condition.macro)
                    // The prevalent kind is recorded in the lists handed to noteworthyText. Other
                    // condition types add nothing.
                    when (condition) {
                        is Precipitation -> precipitations.add(condition.kind.simplify())
                        is Storm -> storms.add(condition.kind)
                    }
                    // This branches on the enum position, so reordering the frequency enum changes
                    // which text is chosen. At ordinal 0 with no temperature streak, nothing is
                    // added here, and the empty check after the branches supplies the undetermined
                    // sentence.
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
                            // This is null when the series has no weekend condition. Every later
                            // comparison guards for that.
                            val weekendCondition = data.condition(Weekframe.WEEKEND)
                            substrings.add(
                                when (data.firstFullPhase) {
                                    Weekframe.START -> {
                                        // The mixed start needs three things: a first-forecast
                                        // condition, that it is not similar to the prevalent one,
                                        // and a first date for the prevalent one. firstDate is
                                        // called again below, and the !! relies on it returning
                                        // the same non-null date.
                                        val phaseText =
                                            if (data.firstForecast.condition != null
                                                && data.firstForecast.condition?.isSimilar(condition) == false
                                                && data.firstDate(condition) != null) {
                                                if (data.firstForecast.condition is Precipitation) {
                                                    precipitations.add((data.firstForecast.condition as Precipitation).kind.simplify())
                                                }
                                                localizationProvider.getString("week_start_mixed_conditions_linear",
                                                    data.firstForecast.condition!!.descriptiveLabel,
                                                    prevalentSummary(condition.lessDescriptiveLabel),
                                                    data.firstDate(condition)!!.dayOfWeek.localizedName)
                                            }
                                            else if (weekendCondition != null && !weekendCondition.isSimilar(condition, false)) {
                                                if (weekendCondition is Precipitation) {
                                                    precipitations.add(weekendCondition.kind.simplify())
                                                }
                                                // When continuationWeekendFrom yields a day, the
                                                // minus variant names that day only if the day after
                                                // it falls on the weekend.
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
                                                        val restartDay = data.firstDate(Macro.PRECIPITATION, 1)!!.dayOfWeek
                                                        // A restart that falls on the weekend switches to
                                                        // the distant variant, dated by the first occurrence
                                                        // after the weekend.
                                                        if (restartDay.onWeekend) {
                                                            localizationProvider.getString("weekend_condition_restart_distant",
                                                                weekendCondition.descriptiveMicro,
                                                                data.firstDate(Macro.PRECIPITATION, afterWeekend = true)!!.dayOfWeek.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                        else {
                                                            localizationProvider.getString("weekend_condition_restart",
                                                                weekendCondition.descriptiveMicro, restartDay.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                    }
                                                    else if (weekendCondition is Storm && data.numStormyDays > 2) {
                                                        // This is the storm counterpart of the wet-day
                                                        // restart. It uses the same more-than-two-days
                                                        // threshold and the same !! reliance on firstDate.
                                                        val restartDay = data.firstDate(Macro.STORM, 1)!!.dayOfWeek
                                                        if (restartDay.onWeekend) {
                                                            localizationProvider.getString("weekend_condition_restart_distant",
                                                                weekendCondition.descriptiveMicro,
                                                                data.firstDate(Macro.STORM, afterWeekend = true)!!.dayOfWeek.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                        else {
                                                            localizationProvider.getString("weekend_condition_restart",
                                                                weekendCondition.descriptiveMicro, restartDay.localizedName)
                                                                .combine(localizationProvider.getString("condition_remainder", condition.descriptiveLabel))
                                                        }
                                                    }
                                                    else {
                                                        localizationProvider.getString("week_start_condition_diff_weekend",
                                                            condition.descriptiveLabel, weekendCondition.descriptiveLabel)
                                                    }
                                                }
                                            }
                                            else {
                                                localizationProvider.getString("shortened_condition_prevalent",
                                                    prevalentSummary(condition.lessDescriptiveLabel))
                                            }
                                        // When the weekend differs from the prevalent condition,
                                        // temperature is a separate sentence and temperatureText
                                        // gets true. Otherwise it is comma-joined.
                                        phaseText.combine(
                                            temperatureText(temperatureStreak, weekendCondition != null && !weekendCondition.isSimilar(condition, false)),
                                            if (weekendCondition != null && !weekendCondition.isSimilar(condition, false)) StringDivider.PERIOD else StringDivider.COMMA)
                                            .append(addendumText()).append(noteworthyText(precipitations, storms))
                                    }
                                    Weekframe.MIDDLE -> {
                                        if (weekendCondition != null && !weekendCondition.isSimilar(condition, false)) {
                                            when (weekendCondition) {
                                                is Precipitation -> precipitations.add(weekendCondition.kind.simplify())
                                                is Storm -> storms.add(weekendCondition.kind)
                                            }
                                            val nextWeekCast = forecast.daily.nextWeek.firstOrNull()
                                            // This is true when the series starts on the first day
                                            // of next week's daily forecast. An empty next-week
                                            // list gives false.
                                            val isNextWeek = nextWeekCast != null && data.coverage.days.first() == nextWeekCast.index
                                            // This is false when no leading run exists or when the
                                            // run's macro differs from the prevalent one.
                                            val leadingSame = data.isConditionForAtLeastFewDaysSame(Edge.LEADING)?.first == condition.macro
                                            val phaseText = data.continuationWeekendFrom()?.let { week ->
                                                if (leadingSame) {
                                                    // The key prefix depends on isNextWeek through addIf
                                                    // with Edge.LEADING.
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
                                                if (weekendCondition is Precipitation && data.numWetDays > 2) {
                                                    val restartDay = data.firstDate(Macro.PRECIPITATION)!!.dayOfWeek
                                                    if (restartDay.onWeekend) {
                                                        localizationProvider.getString("weekend_condition_restart_distant",
                                                            weekendCondition.descriptiveMicro,
                                                            data.firstDate(Macro.PRECIPITATION, afterWeekend = true)!!.dayOfWeek.localizedName)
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
                                                            data.firstDate(Macro.STORM, afterWeekend = true)!!.dayOfWeek.localizedName)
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
                                            // temperature, unlike the start phase.
                                            phaseText.append(addendumText()).append(temperatureText(temperatureStreak))
                                                .append(noteworthyText(precipitations, storms))
                                        }
                                        else {
                                            (if (condition !is Clear && condition !is Cloudy) {
                                                // Conditions other than Clear and Cloudy are wrapped
                                                // in the shortened prevalent template. Clear and
                                                // Cloudy use the bare summary.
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
                                        if (data.isConditionDiffNextWeek) {
                                            val weekendCast = data.firstWeek.phases[Weekframe.WEEKEND]
                                            if (weekendCast?.condition != null && nextWeek?.condition != null
                                                && weekendCast.condition!!.isSimilar(nextWeek!!.condition!!.condition)) {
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
                                                // The !! calls assume nextWeek and its condition are
                                                // set whenever the condition differs next week. A
                                                // null throws into the fallback.
                                                if (nextWeek!!.condition!!.value is Precipitation) {
                                                    precipitations.add((nextWeek!!.condition!!.value as Precipitation).kind.simplify())
                                                }
                                                else if (nextWeek!!.condition!!.value is Storm) {
                                                    storms.add((nextWeek!!.condition!!.value as Storm).kind)
                                                }
                                                // Without a first-week condition, the text falls
                                                // back to the prevalent sentence.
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
                                            // The !! assumes isConditionDiffNextWeek implies a
                                            // next week with a condition. A null throws into the
                                            // fallback.
                                            val upcomingWeek = data.nextWeek!!
                                            val value = data.nextWeek!!.condition!!.value
                                            when (value) {
                                                is Precipitation -> precipitations.add(value.kind.simplify())
                                                is Storm -> storms.add(value.kind)
                                            }
                                            // With a weekend condition, the next week's condition
                                            // is dated via firstDate(value, 2). If that date falls
                                            // on the upcoming week's first day, no extra day is
                                            // named. Otherwise the day is named. Both macros go to
                                            // noteworthyText.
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
                                                // The addendum is computed once so the divider can
                                                // depend on it. With a blank addendum the
                                                // temperature follows a comma; otherwise it follows
                                                // a dash.
                                                val addendum = addendumText()
                                                prevalentSummary(condition.descriptiveLabel).combine(addendum)
                                                    .combine(temperatureText(temperatureStreak, false),
                                                        if (addendum.isBlank()) StringDivider.COMMA else StringDivider.DASH)
                                                    .append(noteworthyText(precipitations, storms))
                                            }
                                        }
                                        else {
                                            localizationProvider.getString("week_condition_continuation_next",
                                                prevalentSummary(condition.descriptiveLabel))
                                                .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                                .append(addendumText()).append(noteworthyText(precipitations, storms))
                                        }
                                    }
                                    // This adds a blank entry rather than nothing, so the isEmpty
                                    // check after the branches does not replace it.
                                    Weekframe.UNDETERMINED -> String.BLANK
                                }
                            )
                        }
                    }
                } ?: run {
                    // No single condition: describe the mix of conditions
                    val mixedConditions = data.anyMixedConditions()
                    // Clear and Cloudy are the sky macros. A pair made only of these takes the
                    // fragmented or linear sky keys below.
                    val skyConditions = listOf(Macro.CLOUDY, Macro.CLEAR)
                    // Only a mix of exactly two macros takes this path. A null list, one macro, or
                    // three or more fall through to the leading and trailing run checks.
                    if (mixedConditions != null && mixedConditions.size == 2) {
                        // If the pair has any non-sky macro and the sequence is not linear, this
                        // adds nothing. The empty check after the branches then supplies the
                        // undetermined sentence.
                        if (mixedConditions.any { !skyConditions.contains(it) }) {
                            if (data.isMixedConditionsSequenceLinear) {
                                substrings.add(localizationProvider.getString(
                                    if (data.firstPhase == Weekframe.START) "week_start_mixed_conditions_linear" else "week_mixed_conditions_linear",
                                    if (mixedConditions[0] == Macro.PRECIPITATION && data.pkind != null) data.pkind!!.toFormattedString() else mixedConditions[0].descriptiveLabel,
                                    if (mixedConditions[1] == Macro.PRECIPITATION && data.pkind != null) data.pkind!!.toFormattedString() else mixedConditions[1].descriptiveLabel,
                                    data.firstDate(mixedConditions[1].macro)!!.dayOfWeek.localizedName))
                            }
                        }
                        else {
                            substrings.add(localizationProvider.getString(
                                if (data.isMixedConditionsSequenceLinear) {
                                    // The next-week key is used when the series starts on the
                                    // first day of next week's daily forecast.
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
                        // A leading run is named with its macro. The remainder is dated by
                        // advancing leading.second's weekday with next.
                        val leading = data.isConditionForAtLeastFewDaysSame(Edge.LEADING)
                        if (leading != null) {
                            substrings.add(localizationProvider.getString("week_start_condition_remainder_mixed",
                                leading.first.descriptiveLabel, leading.second.dayOfWeek.next.localizedName)
                                .append(addendumText()).append(temperatureText(temperatureStreak))
                                .append(noteworthyText(precipitations, storms)))
                        }
                        else {
                            val trailing = data.isConditionForAtLeastFewDaysSame(Edge.TRAILING)
                            if (trailing != null) {
                                // pkind replaces the label only for a precipitation run, and is
                                // then recorded for noteworthyText. Any other run, or a missing
                                // pkind, uses the macro label.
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
                                substrings.add(localizationProvider.getString("week_conditions_mixed_undetermined")
                                    .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                                    .append(addendumText()).append(noteworthyText(precipitations, storms)))
                            }
                            else {
                                // With no weekend condition nothing is added here, and the empty
                                // check below fills in. Keys with "minus" name the continuation
                                // day. Keys with "plus" name the day after
                                // continuationNextWeekTill.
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
            // Any branch that added nothing ends with the undetermined sentence plus temperature,
            // addendum and noteworthy text.
            if (longString.substrings.isEmpty()) {
                substrings.add(localizationProvider.getString("week_conditions_mixed_undetermined")
                    .combine(temperatureText(temperatureStreak, false), StringDivider.COMMA)
                    .append(addendumText()).append(noteworthyText(precipitations, storms)))
            }
            // Sentence formatting runs only after every branch and helper has finished writing, so
            // each entry is formatted exactly once.
            longString.substrings.forEachIndexed { index, text ->
                longString.substrings[index] = text.makeSentence()
            }
            // Addendum entries get the same sentence formatting as the substrings.
            longString.addendum.forEachIndexed { index, text ->
                longString.addendum[index] = text.makeSentence()
            }
        }
        catch (e: Exception) {
            // Fall back to simple condition summaries
            longString.substrings.clear()
            // Any exception raised above, including from !!, first() or last(), lands here. The
            // partially built substrings are discarded and replaced by the plain label with
            // temperature.
            data.condition?.let { condition ->
                substrings.add(condition.descriptiveLabel.combine(temperatureText(temperatureStreak, false), StringDivider.COMMA))
            } ?: substrings.add(localizationProvider.getString("mixed_conditions").combine(temperatureText(temperatureStreak, false), StringDivider.COMMA))
            // shorts is touched only on this failure path, where it is reset to the bare condition
            // label.
            shorts.clear()
            data.condition?.let { condition ->
                shorts.add(condition.descriptiveLabel)
            } ?: shorts.add(localizationProvider.getString("mixed_conditions"))
        }
    }
}
