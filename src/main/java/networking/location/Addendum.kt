package networking.location

import kotlinx.serialization.Serializable

/** Extra data a search result may carry from other gazetteers, such as its GeoNames feature code. */
@Serializable
data class Addendum(
    val geonames: Geonames? = null,
)
