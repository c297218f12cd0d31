package dependencies

import Cast.Day.DayCast
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import navigation.Screen

/**
 * Which HOME screen is shown and which day and hour its detail panes are at.
 */
class ScreenController : ViewModel() {
    private val screen = MutableStateFlow(Screen.DEFAULT)
    val current: StateFlow<Screen> = screen.asStateFlow()

    private val dayIndex = MutableStateFlow<Int?>(null)
    val dindex: StateFlow<Int?> = dayIndex.asStateFlow()

    private val hourIndex = MutableStateFlow<Int?>(null)
    val hindex: StateFlow<Int?> = hourIndex.asStateFlow()

    private val twoPane = MutableStateFlow(false)
    val isTwoPaneActive: StateFlow<Boolean> = twoPane.asStateFlow()

    /**
     * Shows the daily list-detail pane; set by the row that opened the DAILY screen.
     */
    var navigatorListDetailPaneScaffold: (() -> Unit)? = null

    fun isCurrent(screen: Screen): Boolean = this.screen.value == screen

    internal fun show(screen: Screen) {
        this.screen.value = screen
    }

    fun setTwoPaneActive(active: Boolean) {
        twoPane.value = active
    }

    fun moveDayTo(index: Int) {
        dayIndex.value = index
    }

    fun moveHourTo(index: Int) {
        hourIndex.value = index
    }

    fun removeHour() {
        hourIndex.value = null
    }

    /**
     * Moves to [day] and opens its detail pane.
     */
    @OptIn(ExperimentalMaterial3AdaptiveApi::class)
    suspend fun <T> selectDay(day: DayCast, navigator: ThreePaneScaffoldNavigator<T>) {
        moveDayTo(day.index)
        navigator.navigateTo(ListDetailPaneScaffoldRole.Detail)
    }
}
