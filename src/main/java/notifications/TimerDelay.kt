package notifications

import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * Milliseconds until the timer first runs: until the next [Timer.hour]:[Timer.minute] local time
 * (today if still ahead, else tomorrow), or [Timer.delayMillis] when no hour is set.
 */
fun Timer.getDelay(): Long? = getDelay(LocalDateTime.now())

internal fun Timer.getDelay(now: LocalDateTime): Long? {
    val at = hour ?: return delayMillis
    val today = now.toLocalDate().atTime(at, minute ?: 0)
    val next = if (today.isAfter(now)) today else today.plusDays(1)
    return ChronoUnit.MILLIS.between(now, next)
}
