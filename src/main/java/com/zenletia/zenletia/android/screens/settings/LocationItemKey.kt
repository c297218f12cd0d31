/*
 * Turns a list index into the key of its item.
 */
package com.zenletia.zenletia.android.screens.settings

private class LocationItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : ((Int) -> Any) {
    override fun invoke(p1: Int) = key(items[p1])
}
