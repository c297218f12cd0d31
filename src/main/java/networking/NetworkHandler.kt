package networking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Settings.settings

import io.ktor.client.HttpClient

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import location.Location

import networking.sources.Source

/**
 * The forecast the screens show. [load] fetches the selected location from the selected source,
 * makes it [Forecast.shared] and publishes it on [forecastFlow]; it then fetches a second source
 * to align with it ([alignmentFlow]). Every instance shares the same flows, so the screens' view
 * models and [shared] agree.
 */
class NetworkHandler(private val httpClient: HttpClient) : ViewModel() {

    init {
        instance = this
    }

    val forecastFlow: StateFlow<Forecast>
        get() = state.asStateFlow()

    /** The forecast now shown. */
    val forecast: Forecast
        get() = state.value

    /** The second source's forecast decoded to align with [forecast]; null until it arrives. */
    val alignmentFlow: StateFlow<Forecast?>
        get() = alignmentState.asStateFlow()

    fun getHttpClient(): HttpClient = httpClient

    /**
     * Fetches [location] from [source] in the background; see [refresh].
     */
    fun load(location: Location = settings.location.value, source: Source = settings.source.value): Job =
        viewModelScope.launch { refresh(location, source) }

    /**
     * Fetches [location] from [source] and, when it decodes, makes it the shown forecast; then
     * fetches the alignment source. A failed fetch keeps the forecast shown and gives null, as
     * does a location without coordinates (a current location not resolved), which is not fetched,
     * and an answer that a later refresh (a later choice) overtook, which is not shown.
     */
    suspend fun refresh(location: Location = settings.location.value, source: Source = settings.source.value): Forecast? {
        if (location.isNull(coordinatesOnly = true)) return null
        val pull = ++pulls
        val client = WeatherClient(httpClient)
        val forecast = try {
            client.pull(location, includeAqi = true, source = source)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } ?: return null
        if (pull != pulls) return null
        // The forecast's parts read it through Forecast.shared while they are linked; one that
        // lacks what linking needs is not shown.
        val previous = Forecast.shared
        Forecast.shared = forecast
        if (!forecast.lateinit()) {
            Forecast.shared = previous
            return null
        }
        state.value = forecast
        alignmentState.value = null
        // Decoded after the primary is published, so the decoder puts it on the primary's clock.
        val alignment = try {
            client.pull(location, source = alignmentSourceFor(source), isAlignment = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        if (pull == pulls) alignmentState.value = alignment
        return forecast
    }

    companion object {
        private var instance: NetworkHandler? = null

        private val state by lazy { MutableStateFlow(Forecast(settings.source.value)) }

        private val alignmentState = MutableStateFlow<Forecast?>(null)

        /** How many refreshes have begun; a refresh's answer is shown only while it is the latest. */
        private var pulls = 0

        /** The handler of the running app; one with its own client when no screen made one yet. */
        fun shared(): NetworkHandler = instance ?: NetworkHandler(createHttpClient())

        /**
         * The source a forecast of [source] is aligned with: MET Norway, or for MET Norway itself
         * Apple Weather.
         */
        fun alignmentSourceFor(source: Source): Source =
            if (source == Source.MET_NORWAY) Source.APPLE_WEATHER else Source.MET_NORWAY
    }
}
