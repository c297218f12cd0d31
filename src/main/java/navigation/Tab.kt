package navigation

import dependencies.localizationProvider

/**
 * The four tabs of the bottom bar, in display order.
 */
enum class Tab {
    HOME,
    YOU,
    MAP,
    SETTINGS;

    /**
     * Localized tab name, read from the key of the same name in lower case.
     */
    val label: String
        get() = localizationProvider.getString(name.lowercase())

    /**
     * The pager sections of this tab. Only HOME has fixed sections; YOU builds its own at run time.
     */
    val sections: List<Section>
        get() = when (this) {
            HOME -> Section.entries.toList()
            else -> emptyList()
        }
}
