/*
 * Holds a replaceable array of Condition values, empty by default.
 */
package zenletia.zenletia

import zenletia.zenletia.Attributes.Conditions.Condition

class Weather(
    var conditions: Array<Condition> = arrayOf()
)
