/*
 * Holds the location sheet's Compose state in one process-wide object, so show and dismiss called
 * from anywhere drive the same sheet.
 */
package com.zenletia.zenletia.android.screens.location

import androidx.compose.runtime.mutableStateOf

object LocationModalSheetStateHolder {

    var isComposed = mutableStateOf(false)
    var showBottomSheet = mutableStateOf(false)
    var activateSearchOnAppear = mutableStateOf(false)

    fun show(activateSearch: Boolean = false) {
        activateSearchOnAppear.value = activateSearch
        showBottomSheet.value = true
    }

    /**
     * Dismissing also resets isComposed and the search flag, so the next show starts without
     * search unless it asks for it.
     */
    fun dismiss() {
        showBottomSheet.value = false
        activateSearchOnAppear.value = false
        isComposed.value = false
    }
}
