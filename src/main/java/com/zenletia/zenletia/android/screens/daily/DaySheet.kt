/*
 * Shows one day's forecast in a full-height modal bottom sheet. It draws a large header from the
 * day and the endpoint selected in endpointController, then shows the expanded detail content,
 * which animates in only when the day has concatenated points. Dismissing the sheet sends null
 * through the callback, so the caller can clear the day it was showing.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.zenletia.zenletia.android.screens.daily

import Cast.Day.DayCast
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zenletia.zenletia.android.components.row.ExpandedContent
import com.zenletia.zenletia.android.components.row.LargeSectionHeaderDay
import dependencies.endpointController
import androidx.compose.ui.Modifier

@Composable
fun DaySheet(day: DayCast, onShowNotificationChange: (DayCast?) -> Unit) {
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
    )
    ModalBottomSheet(
        onDismissRequest = {
            onShowNotificationChange(null)
        },
        modifier = Modifier.fillMaxHeight(),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainer
    ) {
        // Both requesters are remembered inside the sheet content so they survive recomposition,
        // and they reach ExpandedContent as its top and tail targets.
        val top = remember { BringIntoViewRequester() }
        val tail = remember { BringIntoViewRequester() }
        LargeSectionHeaderDay(day, endpointController.selected)
        AnimatedVisibility(visible = day.concatenatedPoints != null) {
            ExpandedContent(top, day, tail)
        }
    }
}
