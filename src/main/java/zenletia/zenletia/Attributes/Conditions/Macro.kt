package zenletia.zenletia.Attributes.Conditions

import zenletia.zenletia.Attributes.Condition.Probability

import kotlinx.serialization.Serializable

import libs.Enums.Fidelity

import varStrings.localizationProvider

/**
 * The family of a condition, declared from the calmest to the most severe: the natural order
 * breaks ties in favour of the more severe family, and [priority] is the ordinal.
 */
@Serializable
enum class Macro : Conditional {
    CLEAR,
    CLOUDY,
    UNCLEAR,
    PRECIPITATION,
    STORM;

    override val macro: Macro
        get() = this

    override val suggestsPrecip: Boolean
        get() = this != CLEAR

    /**
     * The same families as Condition.noteworthy: precipitation and storms.
     */
    override val isNoteworthy: Boolean
        get() = Condition.noteworthy.contains(this)

    override val priority: Int
        get() = ordinal

    override val tier: ConditionTier?
        get() = if (this == STORM) ConditionTier.SEVERE else null

    override val descriptiveLabel: String
        get() = localizationProvider.getString(
            when (this) {
                CLEAR -> "clear"
                CLOUDY -> "cloudy"
                UNCLEAR -> "unclear"
                PRECIPITATION -> "precipitation"
                STORM -> "storm"
            }
        )

    override val fullyDescriptiveLabel: String
        get() = descriptiveLabel

    /**
     * Storms share the generic severe-weather wording, as a Storm's least descriptive micro does.
     */
    override val lessDescriptiveLabel: String
        get() = if (this == STORM) localizationProvider.getString("severe_weather") else descriptiveLabel

    /**
     * Two macros are similar only when they are the same family; the kind never matters.
     */
    override fun isSimilar(to: Conditional, ignoreKind: Boolean): Boolean = this == to.macro

    /**
     * LO gives the less descriptive label, HI the descriptive one.
     */
    fun string(fidelity: Fidelity): String = when (fidelity) {
        Fidelity.LO -> lessDescriptiveLabel
        Fidelity.HI -> descriptiveLabel
    }

    /**
     * How likely [other] is while this family prevails: HIGH for the same family, and for
     * precipitation or storms under a cloudy, wet or stormy sky; LOW otherwise.
     */
    fun probabilityTo(other: Macro): Probability = when {
        this == other -> Probability.HIGH
        (other == PRECIPITATION || other == STORM) && (this == CLOUDY || this == PRECIPITATION || this == STORM) -> Probability.HIGH
        else -> Probability.LOW
    }
}
