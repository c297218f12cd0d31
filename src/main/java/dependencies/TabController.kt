package dependencies

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import navigation.Screen
import navigation.Tab

/**
 * The selected tab, its number of pager sections, and the HOME screen shown.
 */
class TabController(val coordinator: TabCoordinator) : ViewModel() {
    private val selection = MutableStateFlow(Tab.HOME)
    val _selected: StateFlow<Tab> = selection.asStateFlow()

    val selected: Tab
        get() = selection.value

    private val sectionCount = MutableStateFlow(Tab.HOME.sections.size)
    val _numSections: StateFlow<Int> = sectionCount.asStateFlow()

    /**
     * The HOME screen, kept in the coordinator's screen controller.
     */
    var screen: Screen
        get() = coordinator.screen.current.value
        set(value) {
            coordinator.screen.show(value)
        }

    @JvmName("showScreen")
    fun setScreen(screen: Screen) {
        this.screen = screen
    }

    /**
     * Selects [tab]; its section count is the fixed sections, or for YOU the custom ones.
     */
    fun select(tab: Tab) {
        selection.value = tab
        sectionCount.value = if (tab == Tab.YOU) coordinator.customSections?.size ?: 0 else tab.sections.size
    }

    /**
     * Sets the YOU tab's sections; the section count follows when YOU is shown.
     */
    fun setCustomSections(sections: List<CustomSection>) {
        coordinator.customSections = sections
        if (selection.value == Tab.YOU) sectionCount.value = sections.size
    }

    companion object {
        /**
         * The instance Koin holds, the same one the screens get.
         */
        fun shared(): TabController = GlobalContext.get().get()
    }
}
