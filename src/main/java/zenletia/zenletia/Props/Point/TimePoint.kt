package zenletia.zenletia.Props.Point

import kotlinx.datetime.LocalDateTime

import libs.Enums.Duration
import libs.Extensions.atStartOfHour

/**
 * Hourly values show at the start of their hour; other durations keep the exact time.
 */
fun LocalDateTime.displayDatetimeFor(duration: Duration): LocalDateTime {
    return if (duration == Duration.HOUR) atStartOfHour() else this
}
