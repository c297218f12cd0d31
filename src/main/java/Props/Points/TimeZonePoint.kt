package Props.Points

import zenletia.zenletia.Props.Unit.Unit
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetAt
import kotlinx.datetime.serializers.TimeZoneSerializer
import kotlinx.serialization.Serializable

@Serializable
class TimeZonePoint (
    private val id: String = "",
    val unit: Unit.TimeZoneUnit = Unit.TimeZoneUnit(zenletia.zenletia.Props.Unit.TimeZone.string)
) {
    // Falls back to the system zone when `id` is blank or not a known zone
    @Serializable(with = TimeZoneSerializer::class)
    val raw: TimeZone = try {
        // TimeZone.of throws for an unknown id, and the catch turns that into the system zone.
        // `offset` below is fixed at construction, so a later DST change doesn't update it.
        if (id.isNotBlank()) TimeZone.of(id) else TimeZone.currentSystemDefault()
    } catch (e: Exception) {
        TimeZone.currentSystemDefault()
    }

    // Current UTC offset of `raw`, in hours
    val offset: Double = raw.offsetAt(Clock.System.now()).totalSeconds / 3600.0
}
