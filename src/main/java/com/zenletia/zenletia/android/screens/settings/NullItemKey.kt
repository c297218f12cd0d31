/*
 * Key function that returns null for any item, ignoring it.
 */
package com.zenletia.zenletia.android.screens.settings

private object NullItemKey : ((Any?) -> Any?) {
    override fun invoke(p1: Any?) = null
}
