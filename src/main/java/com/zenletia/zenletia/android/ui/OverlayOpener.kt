package com.zenletia.zenletia.android.ui

/**
 * Lets the overlay's content move the overlay to another state, e.g. from the picker to the
 * switcher.
 */
interface OverlayOpener {
    fun open(state: OverlayState)
}
