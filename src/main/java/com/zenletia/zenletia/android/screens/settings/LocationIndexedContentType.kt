package com.zenletia.zenletia.android.screens.settings

private class LocationIndexedContentType(private val items: List<Any?>) :
    ((Int) -> Any?) {
    /**
     * Maps every index to a null content type.
     */
    override fun invoke(p1: Int): Any? {
        // The item is read only for the index check; every item shares the null content type.
        items[p1]
        return null
    }
}
