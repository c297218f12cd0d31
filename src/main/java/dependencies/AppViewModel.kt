package dependencies

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.ViewModel
import com.zenletia.zenletia.android.widgets.WidgetHelper
import com.zenletia.zenletia.android.widgets.WidgetRefreshWorker
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import networking.NetworkHandler
import networking.createHttpClient
import networking.sources.Source
import zenletia.zenletia.Settings.settings

/**
 * App-wide state: whether the first forecast has arrived, the back-to-top control, and the
 * forecast reloads that follow a change of location or source. A [placeholder] instance is the
 * one made at start, before any screen.
 */
class AppViewModel : ViewModel() {
    var placeholder: Boolean = false
    lateinit var applicationContext: Context

    var httpClient: HttpClient? = null
        private set

    /**
     * The provider this model's texts come from, once [localize] has run.
     */
    var localization: LocalizationProvider? = null
        private set

    private val initialisedState = MutableStateFlow(false)

    /**
     * True once a forecast has been loaded.
     */
    val initialised: StateFlow<Boolean> = initialisedState.asStateFlow()

    private val backToTopState = MutableStateFlow(false)
    val isBackToTopVisible: StateFlow<Boolean> = backToTopState.asStateFlow()

    fun setBackToTopVisible(visible: Boolean) {
        backToTopState.value = visible
    }

    fun localize(provider: LocalizationProvider) {
        localization = provider
    }

    /**
     * Makes the client this model's pulls go through (the app's client, which the stand-in
     * setting redirects).
     */
    fun createHttpClient() {
        httpClient = networking.createHttpClient()
    }

    /**
     * Whether the app's process is the one in the foreground.
     */
    fun isRunningInForeground(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    /**
     * Makes [source] the selected source and loads the forecast from it.
     */
    suspend fun reconnect(source: Source) {
        settings.setSource(source)
        reload()
    }

    /**
     * Loads the forecast of the default location from the selected source, and has the placed
     * widgets redrawn with it. A failed load keeps the previous state.
     */
    suspend fun reload() {
        if (NetworkHandler.shared().refresh(settings.location.value, settings.source.value) != null) {
            initialisedState.value = true
            WidgetRefreshWorker.enqueue(applicationContext, WidgetHelper.list, force = true)
        }
    }

    companion object {
        var shared: AppViewModel? = null
            private set

        fun initialize(vm: AppViewModel) {
            shared = vm
        }
    }
}
