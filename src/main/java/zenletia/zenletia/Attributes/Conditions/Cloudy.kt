package zenletia.zenletia.Attributes.Conditions

import Attributes.Conditions.Mergeable

import Props.Endpoint
import Props.Levels.Cloudiness

import kotlinx.serialization.Serializable

import libs.Color
import libs.Enums.PartOfSpeech

import varStrings.localizationProvider

@Serializable
class Cloudy(var coverage: Cloudiness) : Condition(), Mergeable {
    /**
     * The more cloud, the higher: NONE gives 1 and FULLY gives 7.
     */
    override val priority: Int
        get() = coverage.ordinal + 1

    /**
     * NONE gives 20 and each step of cover takes 3 off, so FULLY gives 2.
     */
    override fun happiness(): Int {
        return 20 - coverage.ordinal * 3
    }

    /**
     * The thinnest covers (NONE, MINIMAL, BIT) take the clear icons of the same sky.
     */
    override val icon: String
        get() = when (coverage) {
            Cloudiness.NONE -> "clear"
            Cloudiness.MINIMAL -> "mostly_clear"
            Cloudiness.BIT -> "partly_clear"
            Cloudiness.PARTLY -> "partly_cloudy"
            Cloudiness.MOSTLY -> "mostly_cloudy"
            Cloudiness.MAINLY -> "mainly_cloudy"
            Cloudiness.FULLY -> "overcast"
        }

    override val descriptiveMicro: String
        get() = coverage.shortenedSummary(Endpoint.CLOUD_COVER)

    override val lessDescriptiveMicro: String
        get() = descriptiveMicro

    /**
     * One shared label for every coverage.
     */
    override val leastDescriptiveMicro: String
        get() = localizationProvider.getString("cloudy")

    override val iconPriority: Int
        get() = priority

    override val colors: Pair<Color, Color>
        get() = modeColors("3A4650", "C3CCD4")

    override val partOfSpeech: PartOfSpeech
        get() = PartOfSpeech.ADJECTIVE

    /**
     * Two cloud covers cannot stand together; anything else can.
     */
    override fun compat(with: Condition): Boolean {
        return with !is Cloudy
    }

    /**
     * Only coverage decides equality, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Cloudy) return false
        return (coverage == other.coverage)
    }

    override fun hashCode(): Int {
        return coverage.hashCode()
    }
}
