package com.zenletia.zenletia.android.components.row

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Scrolls an expanded row into view once it has been laid out: its top, then its tail.
 */
suspend fun scrollIntoView(top: BringIntoViewRequester, tail: BringIntoViewRequester) {
    BringIntoViewAfterFrames(top, tail)()
}
