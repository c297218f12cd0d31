package zenletia.zenletia.Settings

import kotlinx.serialization.Serializable
import networking.sources.Source

/**
 * What the location and source switcher hides: saved-location row ids and sources.
 */
@Serializable
data class SwitcherConfiguration(
    val hiddenLocationIds: Set<Long> = emptySet(),
    val hiddenSources: Set<Source> = emptySet(),
)
