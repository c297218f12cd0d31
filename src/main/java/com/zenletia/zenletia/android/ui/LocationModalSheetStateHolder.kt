package com.zenletia.zenletia.android.ui

import androidx.compose.runtime.mutableStateOf

// Un objet global pour conserver l'état de la composition
object LocationModalSheetStateHolder {
    /**
     * Singleton state, so these values outlive any single composition.
     */
    var isComposed = mutableStateOf(false)
    var showBottomSheet = mutableStateOf(false)
}
