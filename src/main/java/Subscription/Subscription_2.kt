package Subscription

import libs.HourMinute

/**
 * An alert subscription. Its notification work is tagged with [tag]; [scheduler] says whether and
 * when it sends a daily reminder.
 */
data class Subscription_2(
    val id: String,
    val scheduler: Scheduler = Scheduler(),
) {
    val tag: String
        get() = "subscription_$id"

    /**
     * The daily reminder time, if any.
     */
    data class Scheduler(val alarm: HourMinute? = null) {
        val hasAlarm: Boolean
            get() = alarm != null
    }
}
