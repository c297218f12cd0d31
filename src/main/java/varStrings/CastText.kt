package varStrings

import Cast.Day.DayCast
import Cast.Hour.HourCast

/**
 * How many hours after the forecast's first hour the hour is, e.g. "+3h"; blank for the first
 * hour itself.
 */
val HourCast.plus_x_hours: String
    get() = time.index.let { hours ->
        if (hours <= 0) String.BLANK else localizationProvider.getString("plus_x_hours", hours)
    }

/**
 * How long until the hour, e.g. "in 3 hours"; "now" for the forecast's first hour.
 */
val HourCast.in_x_hours: String
    get() = time.index.let { hours ->
        when {
            hours <= 0 -> localizationProvider.getString("now")
            hours == 1 -> localizationProvider.getString("in_an_hour")
            else -> localizationProvider.getString("in_x_hours", hours)
        }
    }

/**
 * How many days after today the day is, e.g. "+2d"; blank for today and the days before.
 */
val DayCast.plus_x_days: String
    get() = if (daysFromToday <= 0) String.BLANK else localizationProvider.getString("plus_x_days", daysFromToday)
