package com.zenletia.zenletia.android.notifications

/**
 * How a [Toast] is drawn: a floating pop-up, or a banner across the screen's edge.
 */
enum class ToastStyle {
    POPUP,
    EDGE_TO_EDGE
}
