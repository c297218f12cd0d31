/*
 * Grades a change as NONE, TINY, MODEST or BIG. magnitudeOf never yields NONE: moving from DISTANT
 * to NEAR to IMMINENT, from SINGLE to COUPLE to MULTIPLE, or to a major scale each keeps or raises
 * the grade.
 */
package Series.Precip

import libs.Enums.Proximity
import libs.Enums.Scale
import libs.Enums.Step

enum class PChangeMagnitude {
    NONE, TINY, MODEST, BIG;

    val any get() = this != NONE

    companion object {
        /**
         * For example, NEAR with COUPLE gives MODEST on a major scale and TINY otherwise, while a
         * DISTANT SINGLE step is TINY whatever the scale.
         */
        fun magnitudeOf(scale: Scale, step: Step, proximity: Proximity): PChangeMagnitude {
            return when(proximity) {
                Proximity.IMMINENT -> when(step) {
                    Step.MULTIPLE -> BIG
                    Step.COUPLE -> if(scale.isMajor) BIG else MODEST
                    Step.SINGLE -> if (scale.isMajor) MODEST else TINY
                }
                Proximity.NEAR -> when(step) {
                    Step.MULTIPLE -> if(scale.isMajor) BIG else MODEST
                    Step.COUPLE -> if(scale.isMajor) MODEST else TINY
                    Step.SINGLE -> TINY
                }
                Proximity.DISTANT -> when(step) {
                    Step.MULTIPLE -> if (scale.isMajor) MODEST else TINY
                    Step.COUPLE -> TINY
                    Step.SINGLE -> TINY
                }
            }
        }
    }

    val isBig get() = this == BIG
    val isModest get() = this == MODEST
    val isTiny get() = this == TINY
}
