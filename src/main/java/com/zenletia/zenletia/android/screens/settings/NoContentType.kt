package com.zenletia.zenletia.android.screens.settings

/**
 * Default content type: every item gets null.
 */
object NoContentType : (Any?) -> Nothing? {
    /**
     * Always null, so every item shares one content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
