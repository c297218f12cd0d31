/*
 * Maps a list index to the content type of its item.
 */
package com.zenletia.zenletia.android.screens.settings

private class LocationContentType(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>
) : ((Int) -> Any?) {
    override fun invoke(p1: Int) = contentType(items[p1])
}
