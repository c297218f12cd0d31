package zenletia.zenletia.Settings

import Props.Endpoint
import Props.EndpointGroup

/**
 * The endpoint picker's layout: the group [order] and the endpoints hidden from it. [groups]
 * gives, in that order, each group's visible endpoints in catalog order.
 */
data class PickerConfiguration(
    val order: List<EndpointGroup>,
    val hidden: Set<Endpoint>,
) {
    val groups: Map<EndpointGroup, List<Endpoint>>
        get() = order.associateWith { group ->
            EndpointGroup.catalog[group].orEmpty().filterNot { it in hidden }
        }

    /**
     * Stored as two lines: group names in order, then hidden endpoint names.
     */
    fun encode(): String =
        order.joinToString(",") { it.name } + "\n" + hidden.joinToString(",") { it.name }

    companion object {
        fun default(): PickerConfiguration =
            PickerConfiguration(EndpointGroup.catalog.keys.toList(), emptySet())

        /**
         * Names that match no constant are dropped, and groups missing from the stored order are
         * appended, so a stored layout survives added or removed constants.
         */
        fun decode(stored: String?): PickerConfiguration {
            if (stored == null) return default()
            val lines = stored.split("\n")
            val order = lines[0].split(",").mapNotNull { name ->
                EndpointGroup.entries.firstOrNull { it.name == name }
            }.distinct()
            val hidden = lines.getOrNull(1).orEmpty().split(",").mapNotNull { name ->
                Endpoint.entries.firstOrNull { it.name == name }
            }.toSet()
            val missing = EndpointGroup.catalog.keys.filterNot { it in order }
            return PickerConfiguration(order + missing, hidden)
        }
    }
}
