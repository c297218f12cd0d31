package com.zenletia.zenletia.android.ui

/**
 * What the controls overlay shows above its toggle: nothing, the endpoint picker, or the location
 * and source switcher.
 */
enum class OverlayState {
    HIDDEN,
    PICKER,
    SWITCHER
}
