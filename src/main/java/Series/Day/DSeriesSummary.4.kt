package Series.Day

import Analytics.Pattern.Trajectory
import Cast.Day.DayCast
import Props.Endpoint
import Props.Levels.PIntensity
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Props.Unit.Temperature
import kotlinx.serialization.Serializable
import libs.Enums.Extrema
import libs.Enums.Scale
import libs.Enums.StringDivider
import libs.Extensions.getLocalizedName
import varStrings.combine
import varStrings.getString
import varStrings.localizationProvider
import kotlin.math.abs

/**
 * Each builder appends to the substrings or addendum of the summary it is passed, not of this
 * instance, and adds nothing when its inputs are missing.
 */
@Serializable
data class DSeriesSummary(val data: DSeriesData) {

    // Adds a storm note for the two days when neither day's leading condition is already a storm.
    private fun setStringsNoteworthy(
        condition1: Condition?,
        condition2: Condition?,
        cast1: DayCast,
        cast2: DayCast,
        summary: DSeriesSummary
    ) {
        if (condition1 !is Storm && condition2 !is Storm) {
            val frequency1 = cast1.series?.data?.frequency(Macro.STORM)
            val frequency2 = cast2.series?.data?.frequency(Macro.STORM)
            val storm1 = cast1.weather.conditions.filterIsInstance<Storm>().firstOrNull()
            val storm2 = cast2.weather.conditions.filterIsInstance<Storm>().firstOrNull()
            when {
                // The same storm at the same frequency on both days becomes one combined note.
                storm1 != null && storm1 == storm2 && frequency1 != null && frequency1 == frequency2 ->
                    summary.substrings.add(localizationProvider.getString("condition_additional_weekend_${frequency1.strKey}", storm1.descriptiveMicro))
                // Different storms become one sentence per day, joined with AND.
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
                    // This branch also covers the same storm at different frequencies, where the
                    // second day's values are used.
                    val frequency = if (storm1 != null && storm2 == null) frequency1 else frequency2
                    val cast = if (storm1 != null && storm2 == null) cast1 else cast2
                    // A null frequency means that day has no series, so no note is added.
                    if (storm != null && frequency != null)
                        summary.substrings.add(localizationProvider.getString("condition_additional_day_single_${frequency.strKey}", storm.descriptiveMicro, getLocalizedName(cast.time.datetime.dayOfWeek)))
                }
            }
        }
    }

    private fun setStringsTemperature(cast1: DayCast, summary: DSeriesSummary, cast2: DayCast) {
        // The apparent temperature is used only for that endpoint. Every other endpoint falls back
        // to the plain temperature.
        val maxTemperature1 = cast1[if (summary.data.endpoint == Endpoint.APPARENT_TEMPERATURE) Endpoint.APPARENT_TEMPERATURE else Endpoint.TEMPERATURE, Extrema.MAX]
        val maxTemperature2 = cast2[if (summary.data.endpoint == Endpoint.APPARENT_TEMPERATURE) Endpoint.APPARENT_TEMPERATURE else Endpoint.TEMPERATURE, Extrema.MAX]
        if (maxTemperature1 != null && maxTemperature2 != null) {
            // Equality is judged on the formatted strings, so values that display the same count
            // as equal.
            if (maxTemperature1.str == maxTemperature2.str) summary.substrings.add(localizationProvider.getString("temperature_weekend_equality_exact", maxTemperature1.str))
            else {
                // A positive value means the second day is warmer. For example, 18 then 23 gives
                // 5.
                val difference = maxTemperature2.int - maxTemperature1.int
                val trajectory = Trajectory.determine(difference)
                when (trajectory) {
                    // For a mild change, only the warmer day's maximum and name are reported.
                    Trajectory.UPWARDS, Trajectory.DOWNWARDS -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_equality_approximate",
                            if (trajectory.isIncreasing()) maxTemperature2.str else maxTemperature1.str,
                            if (trajectory.isIncreasing()) getLocalizedName(cast2.time.datetime.dayOfWeek) else getLocalizedName(cast1.time.datetime.dayOfWeek)
                        )
                    )
                    // abs drops the sign, so the text gets the size of the change and the day
                    // order gives its direction.
                    Trajectory.SLIDE -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_second_slide",
                            maxTemperature1.str,
                            getLocalizedName(cast1.time.datetime.dayOfWeek),
                            Temperature.toString(abs(difference)),
                            getLocalizedName(cast2.time.datetime.dayOfWeek)
                        )
                    )
                    Trajectory.BUMP -> summary.substrings.add(localizationProvider.getString("temperature_weekend_second_increase", getLocalizedName(cast2.time.datetime.dayOfWeek), maxTemperature2.str))
                    Trajectory.DROP -> summary.substrings.add(
                        localizationProvider.getString(
                            "temperature_weekend_second_decrease",
                            maxTemperature1.str,
                            getLocalizedName(cast1.time.datetime.dayOfWeek),
                            getLocalizedName(cast2.time.datetime.dayOfWeek)
                        )
                    )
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
        // The types must differ and still count as similar under isSimilar, so only the intensity
        // wording changes.
        if (condition1 is Precipitation && condition1 != condition2 && condition1.isSimilar(condition2, false)) {
            // precipitation1 holds the second condition and precipitation2 holds the first, so
            // lapse is the second's intensity ordinal minus the first's.
            val precipitation1 = condition2 as Precipitation
            val precipitation2 = condition1
            // Equal intensities add no addendum.
            if (precipitation2.intensity != precipitation1.intensity) {
                // For example, ordinals 3 for precipitation1 and 1 for precipitation2 give a lapse
                // of 2, so maxCondition is precipitation1's intensity.
                val lapse = precipitation1.intensity.ordinal - precipitation2.intensity.ordinal
                val trajectory = Trajectory.determine(lapse)
                val scale = PIntensity.scale(trajectory)
                val maxLevel = PIntensity.maxLevel(precipitation2.intensity, precipitation1.intensity)
                val minLevel = PIntensity.minLevel(precipitation2.intensity, precipitation1.intensity)
                val maxCondition = if (lapse > 0) precipitation1.intensity else precipitation2.intensity
                val minCondition = if (lapse > 0) precipitation2.intensity else precipitation1.intensity
                val maxCast = if (lapse > 0) cast1 else cast2
                val minCast = if (lapse > 0) cast2 else cast1
                when {
                    // The high case is checked first, so a high level never reaches the
                    // average/low wording.
                    maxLevel.isHigh() -> summary.addendum.add(localizationProvider.getString("pintensity_weekend_high_diff_${scale.strKey}", getLocalizedName(maxCast.time.datetime.dayOfWeek)))
                    maxLevel.isAverage() && minLevel.isLow() -> summary.addendum.add(
                        if (trajectory.isDecreasing())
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
        // Both days need a series, otherwise str is returned unchanged.
        if (cast1.series != null && cast2.series != null) {
            // A condition with no details counts as 0 hours.
            val numHours1 = cast1.series!!.data.details(condition1)?.numHours ?: 0
            val numHours2 = cast2.series!!.data.details(condition2)?.numHours ?: 0
            return if (numHours1 != numHours2)
                // For example, 5 hours against 2 passes 3 to Scale.determine and names the first
                // day.
                str.combine(
                    localizationProvider.getString(
                        "abbreviated_condition_day_increase_${Scale.determine(abs(numHours1 - numHours2))}",
                        if (numHours1 > numHours2) getLocalizedName(cast1.time.datetime.dayOfWeek) else getLocalizedName(cast2.time.datetime.dayOfWeek)
                    ), StringDivider.COMMA
                )
            else str
        }
        return str
    }
}
