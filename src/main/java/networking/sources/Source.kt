package networking.sources

import kotlinx.serialization.Serializable
import store.Feature

/**
 * The weather sources a forecast can come from. The name is stored in settings and in cached
 * responses, so entries must keep their names.
 */
@Serializable
enum class Source {
    APPLE_WEATHER,
    FORECA,
    MET_NORWAY,
    MET_OFFICE,
    X_WEATHER;

    /**
     * The paid feature that opens this source; null for MET Norway, the free default source.
     */
    val associatedFeature: Feature?
        get() = if (this == MET_NORWAY) null else Feature.SOURCES
}
