/*
 * Reads ModalSheetStateHolder's visibility, paywall and report states and, while the sheet is
 * shown, draws a bottom sheet that opens fully expanded. The paywall takes precedence over the
 * report. Dismissing the sheet and the paywall's onDone both call reset on the holder.
 */
package com.zenletia.zenletia.android.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.screens.paywall.PaywallContent

/**
 * The bottom sheet that ModalSheetStateHolder drives: the paywall when one is set, otherwise the
 * report. Dismissing it resets the holder.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModalSheetHost() {
    // Returning early takes the sheet out of composition, so its remembered sheet state is dropped
    // and starts fresh the next time it shows.
    if (!ModalSheetStateHolder.showBottomSheet.value) return
    val paywall = ModalSheetStateHolder.paywall.value
    val report = ModalSheetStateHolder.report.value
    ModalBottomSheet(
        onDismissRequest = { ModalSheetStateHolder.reset() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surfaceContainer
    ) {
        // If both paywall and report are null, the sheet opens with no content.
        when {
            paywall != null -> PaywallContent(paywall, onDone = { ModalSheetStateHolder.reset() })
            report != null -> ReportSheetContent(report)
        }
    }
}
