package notifications

import Series.Precip.PEventParallelStream
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What the notifications last told: the precipitation stream of the last precipitation
 * notification, against which a new forecast is compared. Koin holds one instance.
 */
class NotificationHistory {
    val lastPrecipitation: MutableStateFlow<PEventParallelStream?> = MutableStateFlow(null)

    fun clearPrecipitation() {
        lastPrecipitation.value = null
    }
}
