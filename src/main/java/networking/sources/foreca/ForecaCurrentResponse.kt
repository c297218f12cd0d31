package networking.sources.foreca

import kotlinx.serialization.Serializable

/** Body of Foreca's current-conditions route: `{"current":{…}}`. */
@Serializable
data class ForecaCurrentResponse(
    val current: ResponseCityCurrentData_Foreca? = null,
)
