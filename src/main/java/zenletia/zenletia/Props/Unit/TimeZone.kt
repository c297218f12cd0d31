package zenletia.zenletia.Props.Unit

/**
 * The device's time zone, as the unit of a time zone point that is given no zone.
 */
object TimeZone {
    /** The id of the device's current time zone, e.g. "Europe/Rome". */
    val string: String
        get() = kotlinx.datetime.TimeZone.currentSystemDefault().id
}
