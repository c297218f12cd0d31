package viewModels

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe

/**
 * The daily list's timeframe filter; every timeframe until the user picks others.
 */
class DailyViewModel : ViewModel() {
    private val timeframeState = MutableStateFlow(Timeframe.all)
    val timeframes: StateFlow<List<Timeframe>> = timeframeState.asStateFlow()

    /**
     * Keeps the given order, which the filter chips read their selection from.
     */
    fun setTimeframes(timeframes: Array<Timeframe>) {
        timeframeState.value = timeframes.toList()
    }
}
