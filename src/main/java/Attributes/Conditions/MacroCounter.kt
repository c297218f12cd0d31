package Attributes.Conditions

import zenletia.zenletia.Attributes.Conditions.Macro
import kotlinx.serialization.Serializable

/**
 * How many times a macro was counted; count is mutable so a counter can be raised in place.
 */
@Serializable
data class MacroCounter(var macro: Macro, var count: Int)
