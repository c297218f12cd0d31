package zenletia.zenletia.Attributes.Time.Timeframe

import kotlinx.serialization.Serializable

/**
 * The half of the day an hour falls in: AM from midnight to 11:59, PM from noon on.
 */
@Serializable
enum class Period {
    AM,
    PM;

    companion object {
        /**
         * Hours 0 to 11 give AM and 12 to 23 give PM; an hour out of that range is taken modulo
         * 24, so 25 gives AM.
         */
        fun periodAt(hour: Int): Period = if (Math.floorMod(hour, 24) < 12) AM else PM
    }
}
