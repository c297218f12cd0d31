package store

/**
 * Features behind the paywall, each with the lowest tier that opens it.
 */
enum class Feature(val minRequirement: Tier) {
    TIME_FILTERS(Tier.PLUS),
    SOURCES(Tier.PLUS),
    MAP_PRECIPITATION(Tier.BASIC),
    MAP_LAYERS(Tier.PLUS),
    BACKGROUND_LOCATION(Tier.PLUS),
}
