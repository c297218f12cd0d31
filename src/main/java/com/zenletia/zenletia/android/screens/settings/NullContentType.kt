/*
 * Content-type function that gives null for every item it receives.
 */
package com.zenletia.zenletia.android.screens.settings

private object NullContentType : ((Any?) -> Any?) {
    override fun invoke(p1: Any?) = null
}
