/*
 * Shows one hour's forecast in a full-height modal bottom sheet. The hour is wrapped in an
 * HourReport, with its time string as the header and in_x_hours as the text, and drawn through
 * HourScreen's Body. On dismissal the controller's removeHour runs first, then null goes through
 * the callback.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.zenletia.zenletia.android.screens.hourly

import Cast.Hour.HourCast
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dependencies.ScreenController
import org.koin.compose.viewmodel.koinViewModel
import reports.single.HourReport
import varStrings.in_x_hours

@Composable
fun HourSheet(
    hour: HourCast,
    flag: Boolean = false,
    onShowNotificationChange: (HourCast?) -> Unit,
    controller : ScreenController = koinViewModel()
    ) {
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
    )
    ModalBottomSheet(
        onDismissRequest = {
            controller.removeHour()
            onShowNotificationChange(null)
        },
        modifier = Modifier.fillMaxHeight(),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainer
    ) {
        val header = HourReport(
            header = hour.time.string,
            text = hour.in_x_hours,
            single_cast = hour
        )
        // Because targetValue is the state a drag or animation is heading to, this passes true
        // while the sheet is settling anywhere other than Expanded.
        HourScreen().Body(header, sheetState.targetValue != SheetValue.Expanded)
    }
}
