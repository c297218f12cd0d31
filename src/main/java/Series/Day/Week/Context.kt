package Series.Day.Week

import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Attributes.Time.Weekframe.*
import java.time.DayOfWeek
import kotlinx.serialization.Serializable

/** A cluster of single-day descriptions is like a description plus context ("apply to all", for example). */
@Serializable
sealed class Context {

    /** Whatever remains, after considering other contexts. */
    @Serializable object Remainder : Context()

    /** For explicitly listing several week phases. */
    @Serializable data class Phases(val frames: List<Weekframe>) : Context()

    /** For naming a single week phase. */
    @Serializable data class Phase(val frame: Weekframe) : Context()

    @Serializable object All : Context()

    @Serializable object FirstHalf : Context()

    @Serializable object SecondHalf : Context()

    /** [except] = the remainder omitted from the set of all weekdays. */
    @Serializable data class Most(val except: Weekframe) : Context()

    @Serializable data class Days(val weekdays: List<DayOfWeek>) : Context()

    @Serializable data class Day(val weekday: DayOfWeek) : Context()

    @Serializable object TwoEnds : Context()

    @Serializable data class Multiple(val contexts: List<Context>) : Context()

    /**
     * This is the earliest phase the context covers. Most starts at MIDDLE when START is the
     * exception. Day, Days, Remainder, Multiple and an empty Phases give null.
     */
    val firstWeekframe get() = when (this) {
        is All             -> START
        is Most            -> if (except == START) MIDDLE else START
        is Phase           -> frame
        is Phases          -> frames.firstOrNull()
        is FirstHalf       -> START
        is SecondHalf      -> END
        is TwoEnds         -> START
        else               -> null
    }

    /**
     * Only All and Most count as prevalent. A Multiple holding them does not.
     */
    val isPrevalent get() = this is All || this is Most

    companion object {

        /**
         * Order matters: only pairs whose first argument comes earlier in the START, MIDDLE, END,
         * WEEKEND sequence give a context. Reversed pairs, equal pairs and any other pairs return
         * null.
         */
        fun combine(weekframe1: Weekframe, weekframe2: Weekframe): Context? = when (weekframe1) {
            START -> when (weekframe2) {
                MIDDLE  -> FirstHalf
                END     -> Phases(listOf(START, END))
                // START with WEEKEND becomes TwoEnds, not Phases.
                WEEKEND -> TwoEnds
                else    -> null
            }

            MIDDLE -> when (weekframe2) {
                END     -> Phases(listOf(MIDDLE, END))
                WEEKEND -> Phases(listOf(MIDDLE, WEEKEND))
                else    -> null
            }

            END -> when (weekframe2) {
                WEEKEND -> SecondHalf
                else    -> null
            }

            else  -> null
        }
    }
}
