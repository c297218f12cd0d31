/*
 * Restores purchases through the store and raises a dialog flag. The earlier free status and the
 * restore result are written first, so the dialog can tell them apart.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import dependencies.StoreManager

import store.Tier

internal suspend fun restorePurchasesAction(
    store: StoreManager,
    tierState: State<Tier>,
    restoreWasFreeBefore: MutableState<Boolean>,
    restoreSuccess: MutableState<Boolean>,
    showRestoreDialog: MutableState<Boolean>
) {
    // Read before the restore call, so any tier change the restore makes cannot hide the earlier
    // status.
    restoreWasFreeBefore.value = tierState.value.isFree()
    val success = store.restorePurchases()
    restoreSuccess.value = success
    // Set last, so the dialog appears only after both values above are filled in.
    showRestoreDialog.value = true
}
