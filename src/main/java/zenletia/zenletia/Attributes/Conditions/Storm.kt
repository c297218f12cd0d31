/*
 * Describes a storm weather condition of a given kind, serializable and compared by kind alone.
 * Each property switches on kind: icon and localized wording vary per kind, while priority,
 * happiness and compatibility stay constant. Colors are read from the global settings at every
 * access, so they follow the dark-mode flag as it changes.
 */
package zenletia.zenletia.Attributes.Conditions

import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Settings.settings
import kotlinx.serialization.Serializable
import libs.Color
import libs.Enums.PartOfSpeech
import varStrings.localizationProvider

@Serializable
class Storm(var kind: SKind): Condition() {
    /**
     * Every kind yields 0. The when has no else, so a new SKind entry will not compile until it
     * gets a branch here.
     */
    override val priority: Int get() {
        when (kind) {
            SKind.GALE -> return 0
            SKind.TORNADO -> return 0
            SKind.HURRICANE -> return 0
            SKind.SAND -> return 0
            SKind.THUNDER -> return 0
            SKind.BLIZZARD -> return 0
            SKind.DUST -> return 0
            SKind.UNDEFINED -> return 0
        }
    }

    /**
     * Returns 0 for every kind, so a storm adds nothing to happiness whatever its kind.
     */
    override fun happiness(): Int {
        when (kind) {
            SKind.GALE -> return 0
            SKind.TORNADO -> return 0
            SKind.HURRICANE -> return 0
            SKind.SAND -> return 0
            SKind.THUNDER -> return 0
            SKind.BLIZZARD -> return 0
            SKind.DUST -> return 0
            SKind.UNDEFINED -> return 0
        }
    }

    /**
     * Only five kinds have their own icon. GALE, DUST and UNDEFINED all fall through to the gale
     * icon, as would any kind added later, with no compile error.
     */
    override val icon: String get() {
        return when (kind) {
            SKind.THUNDER -> "thunder"
            SKind.HURRICANE -> "hurricane"
            SKind.TORNADO -> "tornado"
            SKind.BLIZZARD -> "blizzard"
            SKind.SAND -> "sand"
            else -> "gale"
        }
    }

    override val descriptiveMicro: String get() {
        return when (kind) {
            SKind.THUNDER -> localizationProvider.getString("thunderstorm")

            SKind.HURRICANE -> localizationProvider.getString("hurricane")

            SKind.TORNADO -> localizationProvider.getString("tornado")

            SKind.BLIZZARD -> localizationProvider.getString("blizzard")

            SKind.SAND -> localizationProvider.getString("sandstorm")

            SKind.GALE -> localizationProvider.getString("gale")

            SKind.DUST -> localizationProvider.getString("dust")

            SKind.UNDEFINED -> localizationProvider.getString("storm")
        }
    }

    override val lessDescriptiveMicro: String get() {
        return descriptiveMicro
    }

    /**
     * Ignores kind and uses one generic key, so the shortest wording is the same for every storm.
     */
    override val leastDescriptiveMicro: String get() {
        return localizationProvider.getString("severe_weather")
    }

    override val iconPriority: Int get() {
        return priority
    }

    /**
     * Only the first color changes with dark mode. The second color is the same in both pairs.
     */
    override val colors: Pair<Color, Color> get() {
        if (settings.inDarkMode) {
            return Pair(Color("DA0C00"), Color("FFFFFF"))
        }

        return Pair(Color("B80A00"), Color("FFFFFF"))
    }

    override val partOfSpeech: PartOfSpeech get() {
        return PartOfSpeech.NOUN
    }

    override fun compat(with: Condition): Boolean {
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Equality and hashCode both use only kind, so Storm(GALE) equals any other Storm(GALE).
        if (other !is Storm) return false
        return (kind == other.kind)
    }

    override fun hashCode(): Int {
        return kind.hashCode()
    }
}
