package dependencies

import Subscription.Subscription_2
import androidx.lifecycle.ViewModel
import com.russhwolf.settings.Settings
import org.koin.core.context.GlobalContext

/**
 * What the user follows: the calendar of followed hours and the alert subscriptions.
 */
class SubscriptionManager(persistentSettings: Settings?) : ViewModel() {
    val calendar = SubscriptionCalendar(persistentSettings)

    /**
     * The alert subscriptions; none can be made in this version of the app.
     */
    val subscriptions: List<Subscription_2> = emptyList()

    companion object {
        /**
         * The instance Koin holds, the same one the screens get.
         */
        fun shared(): SubscriptionManager = GlobalContext.get().get()
    }
}
