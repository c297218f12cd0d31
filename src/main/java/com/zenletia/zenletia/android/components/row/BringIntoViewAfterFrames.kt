/*
 * Two requesters are used in sequence: after two frames it scrolls the content into view, then one
 * frame later it scrolls the tail marker into view.
 */
package com.zenletia.zenletia.android.components.row

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.withFrameNanos

class BringIntoViewAfterFrames(
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val tailBringIntoViewRequester: BringIntoViewRequester
) {

    suspend operator fun invoke() {
        // Wait two frames before bringing the content into view.
        withFrameNanos {}
        withFrameNanos {}

        bringIntoViewRequester.bringIntoView()
        // Each empty withFrameNanos suspends until the next frame, so the tail request runs one
        // frame after the first request.
        withFrameNanos {}
        tailBringIntoViewRequester.bringIntoView()
    }
}
