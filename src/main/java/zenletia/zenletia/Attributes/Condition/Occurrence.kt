/*
 * Grades how often something occurs out of a total into nine ordered levels, from NONE to ALL. The
 * predicates compare ordinals against fixed levels, and `strKey` maps a level to a text key. The
 * companion's `get` turns raw counts into a level.
 */
package zenletia.zenletia.Attributes.Condition

import kotlin.math.roundToInt
import kotlinx.serialization.Serializable

@Serializable
enum class Occurrence(val value: Int) {
    NONE(0),
    ONCE(1),
    COUPLE(2),
    FEW(3),
    LESS_THAN_HALF(4),
    HALF(5),
    MORE_THAN_HALF(6),
    MAINLY(7),
    ALL(8)
    ;

    fun isNone() = this == NONE

    fun isSome() = !this.isNone()

    /**
     * True only for LESS_THAN_HALF, because HALF and above count as prevalent.
     */
    fun isNoteworthy() = this.ordinal >= LESS_THAN_HALF.ordinal &&
            !this.isPrevalent()

    fun isMinimal() = this == ONCE

    fun isMorePrevalent() = this.ordinal >= MORE_THAN_HALF.ordinal

    fun isPrevalent() = this.ordinal >= HALF.ordinal

    val mainly get() = this == MAINLY

    /**
     * NONE through HALF all share the "prevalent_least" key.
     */
    val strKey get() = when (this) {
        MORE_THAN_HALF -> "prevalent_less"
        MAINLY -> "prevalent"
        ALL -> "constant"
        else -> "prevalent_least"
    }


    companion object {

        /**
         * With `percentages` set, the small-count levels ONCE, COUPLE and FEW are never chosen.
         * Checks run in order, so the first match wins. For example, get(5, 10) gives half 5 and
         * mainly 8, and 5 equals half, so the result is HALF.
         */
        operator fun get(occurs: Int, total: Int, percentages: Boolean = false): Occurrence {
            val half = (total.toDouble() / 2).roundToInt()
            val mainly = (total.toDouble() * 0.8).roundToInt()

            return when {
                total == 0 || occurs == 0 -> NONE
                !percentages && occurs == 1 -> ONCE
                occurs >= total -> ALL
                occurs >= mainly -> MAINLY
                // The second test matters for odd totals. With total 7, half rounds to 4, and
                // occurs 4 passes because 4 > 7 - 4.
                occurs > half || occurs > total - half -> MORE_THAN_HALF
                occurs == half -> HALF
                !percentages && occurs == 3 -> FEW
                !percentages && occurs == 2 -> COUPLE
                occurs < half -> LESS_THAN_HALF
                else -> NONE
            }
        }
    }
}
