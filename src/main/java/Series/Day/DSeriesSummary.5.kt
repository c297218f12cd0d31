package Series.Day

import Attributes.Air.AirWeekCounter

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Settings.settings

import libs.Enums.StringDivider
import libs.Extensions.isMany
import libs.Extensions.localizedName

import varStrings.BLANK
import varStrings.adjective
import varStrings.addIf
import varStrings.combine
import varStrings.isNull
import varStrings.localizationProvider
import varStrings.toFormattedString

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * [DSeries] data processor for consolidating metadata into natural language.
 */
@Serializable
class DSeriesSummary(private val data: DSeriesData) {

    /**
     * Excluded from serialization, so both flags start as false after deserialization.
     */
    @Transient
    private var isMoistureReferencedInSummary: Boolean = false
    @Transient
    private var isMovementReferencedInSummary: Boolean = false


    fun setShort() {
        var output = String.BLANK

        // Weekend coverage requires non-empty forecast and conditions lists, because first() and
        // last() throw NoSuchElementException on empty lists.
        if (data.coverage.isWeekend()) {
            //condition
            val firstCondition = data.forecast.first().weather.conditions.first()
            val lastCondition = data.forecast.last().weather.conditions.first()
            output =
                if (firstCondition == lastCondition)
                    // Same condition on both ends gives one label; otherwise div may merge them,
                    // and a null result falls back to naming each condition with its weekend day.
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
            val weekendish = data.condition(Weekframe.WEEKEND)

            //condition, followed by air; null when no air adjective was added
            val summarized: Unit? = data.condition?.let { condition ->
                output = when (condition) {
                    is Macro -> localizationProvider.getString(
                        "shortened_condition_prevalent",
                        condition.descriptiveLabel
                    )
                    else -> condition.fullyDescriptiveLabel
                }

                // The weekend clause is added only when a weekend condition exists and differs
                // from the overall one.
                val isWeekendCombined =
                    if (weekendish != null && weekendish != condition) {
                        output = output.combine(
                            localizationProvider.getString(
                                "shortened_condition_weekend",
                                weekendish.fullyDescriptiveLabel),
                            divider = StringDivider.COMMA
                        )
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
                        // With a weekend clause already joined by a comma, the air adjective is
                        // wrapped in condition_additional after a dash; otherwise the bare
                        // adjective follows an ampersand.
                        output = output.combine(
                            if (isWeekendCombined) localizationProvider.getString("condition_additional", it) else it,
                            divider = if (isWeekendCombined) StringDivider.DASH else StringDivider.AMPERSAND
                        )
                    }
            }

            // Reached when data.condition is null and also when the condition block added no air
            // adjective, since the let result is Unit only after that final assignment. In the
            // second case a noteworthy air adjective below replaces the condition text built
            // above.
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
                    // Takes the second most frequent noteworthy entry, regardless of prevalence,
                    // by sorting in descending order and dropping the first.
                    data.airCounter
                        .filter { it.air.isNoteworthy() }
                        .sortedByDescending { it.totalOccurrence.value }
                        .drop(1)
                        .firstOrNull()
                        ?.let {
                            output = output.combine(it.air.adjective, StringDivider.AMPERSAND)
                        }

                // When isNull() holds for output, the text falls back to an undetermined-week
                // phrase, with the weekend clause when a weekend condition exists.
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

        if (data.anyNoteworthy) {
            var noteworthyOutput = String.BLANK
            // Precipitation comes first and storm is appended after a comma; each part is skipped
            // when its kind is null.
            if (data.anyStorm && data.anyPrecipitation) {
                val pFrequency = data.frequency(Macro.PRECIPITATION)
                val pType = data.pkind?.toFormattedString()
                if (pType != null)
                    noteworthyOutput = localizationProvider.getString("shortened_condition_$pFrequency", pType)

                val sFrequency = data.frequency(Macro.STORM)
                val sType = data.skind
                if (sType != null)
                    noteworthyOutput = noteworthyOutput.combine(
                        localizationProvider.getString("shortened_condition_$sFrequency", sType),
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
                    noteworthyOutput = localizationProvider.getString("shortened_condition_$sFrequency", sType)
            }

            // A dash is used only when output already holds a comma and no en dash, so the
            // noteworthy part is set apart from comma-joined clauses; otherwise a comma is used.
            output = output.combine(
                noteworthyOutput,
                divider = if (output.contains(",") && !output.contains("–")) StringDivider.DASH else StringDivider.COMMA)

            shorts.add(output)
        }
    }

    /**
     * Keeps at most one moisture and one movement air, each noteworthy and at least MAINLY, with
     * the highest priority winning; returns blank when none qualify.
     */
    private fun airs(): String {
        val listOfAir: MutableList<AirWeekCounter> =
            data.airCounter
                .filter {
                    // Relies on the natural ordering of Occurrence.
                    it.totalOccurrence >= Occurrence.MAINLY
                            && it.air.isNoteworthy()
                }.toMutableList()

        val moistureEntry = listOfAir.filter { it.air is Air.Moisture }
            .maxByOrNull { it.air.priority }

        val movementEntry = listOfAir.filter { it.air is Air.Movement }
            .maxByOrNull { it.air.priority }

        //keep only the highest-priority moisture and movement entries
        listOfAir.clear()
        // Moisture is added first, so when both exist first() is moisture and last() is movement.
        if (moistureEntry != null)
            listOfAir.add(moistureEntry)
        if (movementEntry != null)
            listOfAir.add(movementEntry)

        if (listOfAir.isNotEmpty()) {
            // The combined phrase is used only when both kinds exist and neither is already
            // referenced in the summary.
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
                // When both exist, only first(), the moisture entry, is examined here.
                when {
                    listOfAir.first().air is Air.Movement
                            && !isMovementReferencedInSummary ->
                    {
                        // addIf alters the resource key for weekend coverage.
                        localizationProvider
                            .getString(
                                "condition_additional"
                                        + addIf(
                                    "weekend",
                                    data.coverage.isWeekend(),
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
                                    data.coverage.isWeekend(),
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
}
