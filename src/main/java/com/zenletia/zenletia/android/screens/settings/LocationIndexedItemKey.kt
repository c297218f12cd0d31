/*
 * Builds an item key from an index and the item there.
 */
package com.zenletia.zenletia.android.screens.settings

private class LocationIndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : ((Int) -> Any) {
    override fun invoke(p1: Int) = key(p1, items[p1])
}
