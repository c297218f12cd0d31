package Settings

import dependencies.LocationRow
import networking.sources.Source

/**
 * What the location and source switcher shows: every option with its visibility, and the rows and
 * sources that pass it, in order.
 */
data class SwitcherRenderState(
    val locationOptions: List<SwitcherLocationOption>,
    val sourceOptions: List<SwitcherSourceOption>,
) {
    val visibleLocations: List<LocationRow>
        get() = locationOptions.filter { it.isVisible }.map { it.row }

    val visibleSources: List<Source>
        get() = sourceOptions.filter { it.isVisible }.map { it.source }
}
