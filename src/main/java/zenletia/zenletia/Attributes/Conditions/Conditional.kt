package zenletia.zenletia.Attributes.Conditions

/**
 * Anything that names a weather condition: a whole family ([Macro]) or one exact condition
 * ([Condition]). A Macro has no micro; a Condition is its own micro.
 */
interface Conditional {
    val macro: Macro

    /**
     * The exact condition, or null when only the family is known.
     */
    val micro: Condition?
        get() = this as? Condition

    val suggestsPrecip: Boolean
    val isNoteworthy: Boolean

    /**
     * Whether a series names the condition beside its prevalent one: a noteworthy condition.
     */
    val isImportant: Boolean
        get() = isNoteworthy

    /**
     * Higher is more important.
     */
    val priority: Int

    val descriptiveLabel: String
    val fullyDescriptiveLabel: String
    val lessDescriptiveLabel: String

    /**
     * The rank that puts a condition above all others when a period's condition is chosen; null
     * when it has none.
     */
    val tier: ConditionTier?

    fun isSimilar(to: Conditional, ignoreKind: Boolean = false): Boolean

    /**
     * When both sides name an exact condition, those are compared; otherwise their macros. Null
     * gives false.
     */
    fun equalTo(other: Conditional?): Boolean {
        if (other == null) return false
        val micro = this.micro
        val otherMicro = other.micro
        if (micro != null && otherMicro != null) return micro == otherMicro
        return macro == other.macro
    }
}
