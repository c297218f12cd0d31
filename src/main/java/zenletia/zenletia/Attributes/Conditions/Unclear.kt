/*
 * Describes a reduced-visibility condition of kind haze, mist or fog, serializable and compared by
 * kind alone. Each kind maps to its own icon name and localization key, and all three description
 * levels return that same string. Colors come as a pair per kind, picked anew on every access from
 * the dark-mode setting.
 */
package zenletia.zenletia.Attributes.Conditions

import zenletia.zenletia.Attributes.Condition.UcKind
import zenletia.zenletia.Settings.settings
import kotlinx.serialization.Serializable
import libs.Color
import libs.Enums.PartOfSpeech
import varStrings.localizationProvider

@Serializable
class Unclear(var kind: UcKind): Condition() {
    /**
     * All three kinds give 0. The when lists each UcKind without an else, so a new kind must be
     * handled here before the code compiles.
     */
    override val priority: Int get() {
        when (kind) {
            UcKind.HAZE -> return 0
            UcKind.MIST -> return 0
            UcKind.FOG -> return 0
        }
    }

    override fun happiness(): Int {
        when (kind) {
            UcKind.HAZE -> return 0
            UcKind.MIST -> return 0
            UcKind.FOG -> return 0
        }
    }

    override val icon: String get() {
        return when (kind) {
            UcKind.FOG -> "fog"
            UcKind.MIST -> "mist"
            UcKind.HAZE -> "haze"
        }
    }

    override val descriptiveMicro: String get() {
        return when (kind) {
            UcKind.HAZE -> localizationProvider.getString("haze")
            UcKind.MIST -> localizationProvider.getString("mist")
            UcKind.FOG -> localizationProvider.getString("fog")
        }
    }

    override val lessDescriptiveMicro: String get() {
        return descriptiveMicro
    }

    /**
     * There is no generic fallback: even the shortest form names the kind, so fog stays fog.
     */
    override val leastDescriptiveMicro: String get() {
        return descriptiveMicro
    }

    /**
     * Scales priority by 10. Since priority is 0 for every kind, the result is 0 as well.
     */
    override val iconPriority: Int get() {
        return priority * 10
    }

    /**
     * In dark mode the second color is FFFFFF for every kind, and in light mode it is 000000. Only
     * the first color differs by kind.
     */
    override val colors: Pair<Color, Color> get() {
        when (kind) {
            UcKind.FOG -> {
                if (settings.inDarkMode) {
                    return Pair(Color("232A2E"), Color("FFFFFF"))
                }

                return Pair(Color("677684"), Color("000000"))
            }

            UcKind.MIST -> {
                if (settings.inDarkMode) {
                    return Pair(Color("112D2C"), Color("FFFFFF"))
                }

                return Pair(Color("AEE4DF"), Color("000000"))
            }

            UcKind.HAZE -> {
                if (settings.inDarkMode) {
                    return Pair(Color("D48A3B"), Color("FFFFFF"))
                }

                return Pair(Color("E6BE8A"), Color("000000"))
            }
        }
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

        // An object of any other class is unequal, even when it holds a kind with the same name.
        if (other !is Unclear) return false
        return (kind == other.kind)
    }

    override fun hashCode(): Int {
        return kind.hashCode()
    }
}
