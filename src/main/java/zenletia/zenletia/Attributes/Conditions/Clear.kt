package zenletia.zenletia.Attributes.Conditions

import Attributes.Conditions.Mergeable

import Props.Endpoint
import Props.Levels.Clarity

import kotlinx.serialization.Serializable

import libs.Color
import libs.Enums.PartOfSpeech

import varStrings.localizationProvider

@Serializable
class Clear(var clarity: Clarity) : Condition(), Mergeable {
    /**
     * The clearer the sky, the higher: FULLY gives 7 and NONE gives 1.
     */
    override val priority: Int
        get() = Clarity.entries.size - clarity.ordinal

    /**
     * FULLY gives 40 and each step less clear takes 5 off, so NONE gives 10.
     */
    override fun happiness(): Int {
        return 40 - clarity.ordinal * 5
    }

    /**
     * The barely clear skies (BIT, MINIMAL, NONE) take the cloud icons of the same cover.
     */
    override val icon: String
        get() = when (clarity) {
            Clarity.FULLY -> "clear"
            Clarity.MAINLY -> "mainly_clear"
            Clarity.MOSTLY -> "mostly_clear"
            Clarity.PARTLY -> "partly_clear"
            Clarity.BIT -> "partly_cloudy"
            Clarity.MINIMAL -> "mostly_cloudy"
            Clarity.NONE -> "overcast"
        }

    override val descriptiveMicro: String
        get() = clarity.shortenedSummary(Endpoint.CLOUD_COVER)

    override val lessDescriptiveMicro: String
        get() = descriptiveMicro

    /**
     * One shared label for every clarity.
     */
    override val leastDescriptiveMicro: String
        get() = localizationProvider.getString("clear")

    override val iconPriority: Int
        get() = priority

    override val colors: Pair<Color, Color>
        get() = modeColors("B07A00", "FFD15C")

    override val partOfSpeech: PartOfSpeech
        get() = PartOfSpeech.ADJECTIVE

    /**
     * Two clear skies cannot stand together; anything else can.
     */
    override fun compat(with: Condition): Boolean {
        return with !is Clear
    }

    /**
     * Only clarity decides equality, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Clear) return false
        return (clarity == other.clarity)
    }

    override fun hashCode(): Int {
        return clarity.hashCode()
    }
}
