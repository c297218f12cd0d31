package com.zenletia.zenletia.android.screens.hourly

import Cast.Hour.HourCast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.components.row.LargeSectionHeaderHour
import com.zenletia.zenletia.android.ui.ReportSheetContent
import dependencies.endpointController
import reports.single.HourReport

/**
 * One hour in full: its large header with the follow star, then its report (endpoint chips,
 * values, summary and addendum). Collapsed, only the header is shown.
 */
class HourScreen {

    @Composable
    fun Body(activeReport: HourReport, isCollapsed: Boolean = false) {
        val selected by endpointController._selected.collectAsStateWithLifecycle()
        val endpoint by activeReport.endpoint.collectAsStateWithLifecycle()
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            LargeSectionHeaderHour(activeReport.source as HourCast, endpoint ?: selected)
            if (!isCollapsed) ReportSheetContent(activeReport)
        }
    }
}
