package Subscription.Criterias

import kotlinx.serialization.Serializable

/**
 * The kind of a [TimeCriteria], as a subscription's time picker shows it.
 */
@Serializable
enum class SimpleTimeCriteria {
    ANYTIME,
    DAYTIME,
    NIGHTTIME,
    SPECIFIC_TIME,
    TIMEFRAME
}
