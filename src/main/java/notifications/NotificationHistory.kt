package notifications

import Series.Precip.PEventParallelStream
import kotlinx.coroutines.flow.MutableStateFlow
import networking.sources.ForecastLocationIdentity

/**
 * What the notifications last told: the precipitation stream of the last precipitation
 * notification, against which a new forecast is compared. Koin holds one instance.
 */
class NotificationHistory {
    val lastPrecipitation: MutableStateFlow<PEventParallelStream?> = MutableStateFlow(null)

    /**
     * The place of [lastPrecipitation]; an outlook of another place is not compared with it.
     */
    var lastPrecipitationPlace: ForecastLocationIdentity? = null

    fun clearPrecipitation() {
        lastPrecipitation.value = null
    }
}
