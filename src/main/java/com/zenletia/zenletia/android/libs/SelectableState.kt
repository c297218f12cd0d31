package com.zenletia.zenletia.android.libs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Holds one selected value of a set of choices; a choice made in the UI is passed to
 * onSelectedChange, and readers observe selected.
 */
class SelectableState<T>(initial: T) {
    val selected: MutableState<T> = mutableStateOf(initial)

    fun onSelectedChange(value: T) {
        selected.value = value
    }
}
