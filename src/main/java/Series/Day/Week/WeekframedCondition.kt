/*
 * Ties a Conditional to its occurrence, context and weekframes, and, when forecasts are given,
 * scans them once at construction to record when the condition first and last appears. The scan
 * fills started and ends. Equality is tested against a bare Conditional, not another instance.
 */
package Series.Day.Week

import Cast.TimeSeriesCast
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Props.Point.TimePoint
import kotlinx.serialization.Serializable

@Serializable
class WeekframedCondition(var value: Conditional, var occurrence: Occurrence? = null, var context: Context? = null, var weekframes: LinkedHashSet<Weekframe> = LinkedHashSet(), val forecasts : List<TimeSeriesCast> = emptyList()) {
    val condition: Conditional = value
    /**
     * Stays null until some forecast matches, then holds the earliest matching time.
     */
    var started: TimePoint? = null
    /**
     * Assigned only when some forecast matches; with no forecasts or no match, reading it throws.
     */
    lateinit var ends: TimePoint

    init {
        if (forecasts.isNotEmpty())
            deduceTimesFrom(forecasts)
    }

    val isConstant: Boolean get() = occurrence == Occurrence.ALL

    /**
     * A non-null context decides alone. Otherwise a null occurrence maps to ordinal -1, so it is
     * never prevalent.
     */
    val isPrevalent: Boolean get() = context?.isPrevalent ?: (occurrence.let {it?.ordinal ?: -1 >= Occurrence.MORE_THAN_HALF.ordinal})

    /**
     * Compares against a Conditional rather than another WeekframedCondition, which equals only
     * itself. An equal micro on both sides wins, and otherwise only the macro values decide.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other is Conditional) {
            if (value.micro != null && other.micro != null) {
                if (value.micro == other.micro)
                    return true
            }
            return value.macro == other.macro
        }
        return false
    }

    private fun deduceTimesFrom(forecasts : List<TimeSeriesCast>) {
        // Forecasts are taken in list order. For example, with matches at the first and third
        // casts, started takes the first cast's time and ends the third's.
        for (cast in forecasts) {
            if (cast.hourly != null) {
                val hourly = cast.hourly!!
                if (value.micro != null) {
                    if (hourly.data.topMicro == value.micro) {
                        // The existing value is kept if already set, so only the first match sets
                        // started.
                        started.also { this.started = it ?: hourly.data.forecast[0].time }
                        ends = hourly.data.forecast[0].time
                        // Once the micro matches, the macro test for this cast is skipped.
                        continue
                    }
                }
                if (hourly.data.topMacro == value.macro) {
                    started.also { this.started = it ?: hourly.data.forecast[0].time }
                    ends = hourly.data.forecast[0].time
                }
            } else if (cast.day != null) {
                val day = cast.day!!
                if (value.micro != null && day.weather.isCondition(value.micro as Conditional)) {
                    started.also { this.started = it ?: day.time }
                    ends = day.time
                    continue
                }
                if (day.weather.isCondition(value.macro as Conditional)) {
                    started.also { this.started = it ?: day.time }
                    ends = day.time
                }
            }
        }
    }
}
