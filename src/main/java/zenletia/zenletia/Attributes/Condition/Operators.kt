/*
 * Pairwise helpers for Condition values: a `diff` infix that delegates to Condition's `minus`, and
 * a compatibility test.
 */
package zenletia.zenletia.Attributes.Condition

import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Precipitation

infix fun Condition.diff(to: Condition) = this.minus(to)

/**
 * Clear is compatible with anything, and Cloudy only with Clear. Every other receiver returns
 * false.
 */
infix fun Condition.compat(and: Condition): Boolean {
    if (this is Clear) return true
    if (this is Cloudy) {
        val other = and as? Clear
        return other != null
    }
    if (this is Precipitation && and is Precipitation) {
        val other = and
    }
    return false
}
