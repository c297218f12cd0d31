package Series.Day

import Analytics.Streak
import Attributes.Conditions.Frequency
import Cast.Day.DayCast
import Props.Levels.PIntensity
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable
import libs.Enums.StringDivider
import libs.Extensions.concatenated
import libs.Extensions.getLocalizedName
import libs.Extensions.isConsecutive
import libs.Extensions.isConsecutiveDays
import libs.Extensions.numDatesAfterIn
import varStrings.BLANK
import varStrings.append
import varStrings.combine
import varStrings.getLocalizationProvider
import varStrings.getNoun
import varStrings.toFormattedString
import varStrings.upperFirst

@Serializable
class DSeriesSummary(private val data: DSeriesData) {
  companion object {
    /**
     * Builds the key from the trajectory and the requested form, e.g. "temperature_<key>_phrase"
     * when sentence is false; a null streak yields a blank string.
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
      // When precipitation as a whole is excluded, no per-kind sentence is built at all.
      if (macro == Macro.PRECIPITATION && excluding.any { it == SimplePKind.PRECIPITATION }) return String.BLANK
      val sentences = arrayListOf<String>()

      (if (macro == Macro.STORM) summary.data.stormMap else summary.data.precipitationMap).forEach { condition ->
        if (macro == Macro.PRECIPITATION && excluding.any { it == condition.key }) {
          return@forEach
        } else if (macro == Macro.STORM && omitStorms.any { it == condition.key }) {
          return@forEach
        }

        val size = condition.value.size
        // Number of this condition's dates that numDatesAfterIn counts after the next week's last
        // phase end; 0 when there is no next week.
        val nextWeekCount = summary.nextWeek?.let { numDatesAfterIn(it.lastPhase.ends, condition.value) } ?: 0
        // Consecutiveness is judged over every precipitation date, not only this condition's
        // dates.
        val precipitationDates = summary.data.precipitationMap.map { it.value }.flatten()
        val allConsecutive = LocalDate.isConsecutiveDays(precipitationDates)
        // True when the condition falls on as many distinct dates as the forecast has entries,
        // i.e. on every forecast day.
        val multipleCasts =
          macro == Macro.PRECIPITATION && condition.value.distinct().size == summary.data.forecast.size
        // True only when every date of this condition falls in the next week.
        val nextWeek = nextWeekCount == size
        val noun = when (val kind = condition.key) {
          is SKind -> kind.getNoun()
          else -> (kind as SimplePKind).toFormattedString()
        }

        getLocalizationProvider().run {
          // Two and three dates name each day; more than three name only the first day; a single
          // date takes the final branch.
          when (size) {
            2 -> getString(
              when (nextWeekCount) {
                2 -> "condition_next_week_double"
                // One date falls in the next week and the other does not.
                1 -> "condition_day_single_next_week_single"
                else -> "condition_days_double"
              },
              noun,
              condition.value[0].dayOfWeek.getLocalizedName(),
              condition.value[1].dayOfWeek.getLocalizedName(),
            )

            3 -> {
              // For a consecutive run the middle argument becomes the last day, so Mon, Tue, Wed
              // is passed as Mon, Wed, Wed and reads as a range.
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
              // For precipitation a "possible" key is always chosen, so allConsecutive only
              // affects storm sentences.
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
              getString(
                if (nextWeekCount == 1) "condition_next_week_single" else "condition_day_single",
                noun,
                condition.value[0].dayOfWeek.getLocalizedName(),
              )
            }
          }
        }.upperFirst(false).also { sentences.add(it) }
      }

      return if (sentences.isNotEmpty()) sentences.concatenated() else String.BLANK
    }

    private fun addendum(summary: DSeriesSummary) = summary.airs()

    /**
     * Blank when the summary's own condition is precipitation, when precipitation gives no
     * sentences, or when PRECIPITATION is in except; storm sentences are only appended after
     * precipitation ones.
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
      // With nothing expressible, the input text is returned unchanged.
      if (!canExpressHigh && !canExpressLow) return s
      return s.combine(
        if (highPrecipitation != null && highIntensity != null && highFrequency != null) {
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
      // Unless both conditions are Precipitation with known frequencies, the text is returned
      // unchanged.
      return if (primaryPrecipitation is Precipitation && secondaryPrecipitation is Precipitation && primaryFrequency != null && secondaryFrequency != null) {
        // Equal frequencies collapse into one weekend phrase; different ones give two day phrases
        // joined by AND.
        if (primaryFrequency == secondaryFrequency) {
          s.combine(
            right = getLocalizationProvider().getString("abbreviated_condition_weekend_${primaryFrequency.strKey}"),
            sep = StringDivider.COMMA,
          )
        } else {
          s.combine(
            right = getLocalizationProvider().getString(
              "abbreviated_condition_day_${primaryFrequency.strKey}",
              primaryDay.time.datetime.dayOfWeek.getLocalizedName(),
            ).combine(
              right = getLocalizationProvider().getString(
                "abbreviated_condition_day_${secondaryFrequency.strKey}",
                secondaryDay.time.datetime.dayOfWeek.getLocalizedName(),
              ),
              sep = StringDivider.AND,
            ),
            sep = StringDivider.COMMA,
          )
        }
      } else s
    }
  }
}
