package libs.Enums

/**
 * The size of a change: BASE for none or a slight one, MINOR, and MAJOR.
 */
enum class Scale {
    BASE,
    MINOR,
    MAJOR;

    val isMajor: Boolean get() = this == MAJOR

    /** The localization key part of this scale. */
    val strKey: String
        get() = when (this) {
            BASE -> "base"
            MINOR -> "minor"
            MAJOR -> "major"
        }

    companion object {
        /**
         * Sizes a difference by its absolute amount: up to 1 is BASE, 2 to 3 is MINOR and 4 or more
         * is MAJOR. For example, 5 hours against 2 gives 3, which is MINOR.
         */
        fun determine(difference: Int): Scale {
            val amount = kotlin.math.abs(difference)
            return when {
                amount <= 1 -> BASE
                amount <= 3 -> MINOR
                else -> MAJOR
            }
        }
    }
}
