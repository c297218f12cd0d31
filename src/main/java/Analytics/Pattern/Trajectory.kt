package Analytics.Pattern

import kotlinx.serialization.Serializable

/**
 * The direction and size of a change between two values: FLAT for none, UPWARDS/DOWNWARDS for a
 * slight change, BUMP/DROP for a marked one, SURGE/SLIDE for a large one.
 */
@Serializable
enum class Trajectory {
    UPWARDS,
    DOWNWARDS,
    FLAT,
    SURGE,
    SLIDE,
    BUMP,
    DROP;

    val isIncreasing: Boolean get() = this == UPWARDS || this == BUMP || this == SURGE

    val isDecreasing: Boolean get() = this == DOWNWARDS || this == DROP || this == SLIDE

    val isSurge: Boolean get() = this == SURGE

    val isSlide: Boolean get() = this == SLIDE

    val isBump: Boolean get() = this == BUMP

    val isDrop: Boolean get() = this == DROP

    /**
     * The part of a string key that names this trajectory, e.g. "temperature_surge_sentence".
     */
    val strKey: String get() = name.lowercase()

    companion object {
        /**
         * Classifies a signed difference: 0 is FLAT, 1–2 slight, 3–5 marked, 6 and more large.
         * For example, 18 then 23 gives 5, a BUMP; 23 then 14 gives -9, a SLIDE.
         */
        fun determine(difference: Int): Trajectory = when {
            difference == 0 -> FLAT
            difference in 1..2 -> UPWARDS
            difference in 3..5 -> BUMP
            difference > 5 -> SURGE
            difference in -2..-1 -> DOWNWARDS
            difference in -5..-3 -> DROP
            else -> SLIDE
        }
    }
}
