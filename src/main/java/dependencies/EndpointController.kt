package dependencies

import Props.Endpoint
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The endpoint the forecast lists show. Temperature is the default the picker returns to.
 */
class EndpointController : ViewModel() {
    private val selection = MutableStateFlow(Endpoint.TEMPERATURE)
    val _selected: StateFlow<Endpoint> = selection.asStateFlow()

    val selected: Endpoint
        get() = selection.value

    fun select(endpoint: Endpoint) {
        selection.value = endpoint
    }

    /**
     * Back to the default endpoint.
     */
    fun deselect() {
        selection.value = Endpoint.TEMPERATURE
    }

    fun getCurrent(): Endpoint = current

    companion object {
        var shared: EndpointController? = null
            private set

        fun initialize(c: EndpointController) {
            shared = c
        }
    }
}
