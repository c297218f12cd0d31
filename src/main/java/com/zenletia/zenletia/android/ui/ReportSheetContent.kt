/*
 * Collects the report's endpoint flow and keeps a SelectableState seeded from it, or from the
 * endpoint controller's selection when the report has no endpoint. The report's class, and for
 * series reports the class of its source, picks a ReportType, and the endpoint chips are shown
 * only when there is a type. Choosing a chip calls report.changeEndpoint. The values block reads
 * endpoint, so it redraws when that flow emits. Summary, details and addendum each appear only
 * when non-null.
 */
package com.zenletia.zenletia.android.ui

import Series.Day.DaySeries
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.components.EndpointTooltipChips
import com.zenletia.zenletia.android.components.card.Addendum
import com.zenletia.zenletia.android.components.card.Details
import com.zenletia.zenletia.android.components.card.ExpandableCard
import com.zenletia.zenletia.android.components.card.Header
import com.zenletia.zenletia.android.components.card.Summary
import com.zenletia.zenletia.android.components.card.Values
import com.zenletia.zenletia.android.libs.SelectableState
import dependencies.endpointController
import reports.Report
import reports.ReportType
import reports.series.SeriesReport
import reports.single.DayReport
import reports.single.SingleReport
import varStrings.getPickerSettingsDisplayName

/**
 * The report sheet: the card's header, the endpoint chips, values, summary, details and
 * addendum of the report.
 */
@Composable
fun ReportSheetContent(report: Report) {
    val endpoint by report.endpoint.collectAsStateWithLifecycle()
    // Keyed on report alone, so the seed is taken once per report and later endpoint emissions do
    // not reseed it.
    val state = remember(report) { SelectableState(endpoint ?: endpointController.selected) }
    // Order matters: DayReport is checked before SingleReport, so a report that is both gets DAY.
    // Series reports whose source is not a DaySeries, and any other report, get null.
    val type = when {
        report is DayReport -> ReportType.DAY
        report is SingleReport -> ReportType.HOUR
        report is SeriesReport && report.source is DaySeries -> ReportType.DAY_SERIES
        else -> null
    }
    Column {
        // A missing title or subtitle becomes an empty string, and the header stays open with no
        // arrow.
        ExpandableCard.Header(
            title = report.title.orEmpty(),
            subtitle = report.subtitle.orEmpty(),
            expanded = true,
            showArrow = false
        )
        // Without a type, no endpoint chips are shown.
        if (type != null) {
            EndpointTooltipChips(
                data = report,
                type = type,
                state = state,
                itemLabel = { chipEndpoint, _ -> Text(getPickerSettingsDisplayName(chipEndpoint)) },
                onSelectedEndpointChange = { report.changeEndpoint(it) }
            )
        }
        report.valuePrimary?.let {
            // Read again on an endpoint change, which refills the report's values.
            endpoint
            ExpandableCard.Values(large = true, icon = report.icon, primary = it, secondary = report.valueSecondary)
        }
        report.summary?.let { Summary(it) }
        report.short?.let { ExpandableCard.Details(it) }
        report.addendum?.let { Addendum(it) }
    }
}
