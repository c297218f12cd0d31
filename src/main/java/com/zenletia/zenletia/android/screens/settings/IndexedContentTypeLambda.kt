/*
 * Looks up the content type of an item by its index in the group list.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

class IndexedContentTypeLambda(
    val contentType: (EndpointGroup) -> Any?,
    val items: List<EndpointGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
