package networking.location

import kotlinx.serialization.Serializable

/**
 * The place data of a search result: its name and label, country (and its code) and region.
 * Every field is optional. `country` is rewritten after decoding (see LocationFetcher), so it is a var.
 */
@Serializable
data class Properties(
    val name: String? = null,
    val label: String? = null,
    var country: String? = null,
    val country_code: String? = null,
    val region: String? = null,
    val addendum: Addendum? = null,
)
