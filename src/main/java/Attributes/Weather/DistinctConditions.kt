package Attributes.Weather

import zenletia.zenletia.Attributes.Conditions.Condition

/**
 * Keeps the first of each group of similar conditions, in their order: two rains of any kind count
 * as one, while rain and snow stay apart.
 */
fun distinctConditions(conditions: List<Condition>): List<Condition> {
    val distinct = mutableListOf<Condition>()

    for (condition in conditions) {
        if (distinct.none { it.isSimilar(condition) }) {
            distinct.add(condition)
        }
    }

    return distinct
}
