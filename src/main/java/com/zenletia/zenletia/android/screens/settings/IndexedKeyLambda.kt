package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

/**
 * Maps an index to the key of the item at that index in [items].
 */
class IndexedKeyLambda(
    val key: (EndpointGroup) -> Any,
    val items: List<EndpointGroup>,
) : (Int) -> Any {
    /**
     * index must lie within items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
