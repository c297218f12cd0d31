package libs.Extensions

import java.time.Month
import java.time.format.TextStyle
import java.util.Locale

/** The month's short name in the device's language, e.g. "Mar". */
val Month.abbreviated: String
    get() = getDisplayName(TextStyle.SHORT, Locale.getDefault())
