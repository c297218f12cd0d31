package Series

import Cast.ICast

/**
 * A series of casts (days, hours or minutes) that stands where a single cast is asked for, e.g. as
 * the source of a report. Its precipitation kind comes from [ICast].
 */
interface ISeries : ICast {

    /**
     * Finishes what the series derives after construction.
     */
    fun lateinit()
}
