/*
 * Renders a row of selectable chips, one per endpoint, for a report tooltip, choosing what to show
 * from the report type. Hour and day reports list every resolved point of the report's cast, while
 * day-series reports offer at most two chips built from the series' maximum temperature and
 * maximum precipitation probability. Each chip is marked selected by comparing its endpoint with a
 * collected endpoint flow, and a tap reports the endpoint first to the shared SelectableState and
 * then to the caller's callback. Any other report type draws nothing.
 */
package com.zenletia.zenletia.android.components

import Props.Endpoint
import Series.Day.DaySeries

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.getOnAccent
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.SelectableState
import com.zenletia.zenletia.android.libs.Some

import dependencies.endpointController

import libs.Extensions.sortedByEnumOrdinal

import reports.Report
import reports.ReportType
import reports.series.SeriesReport
import reports.single.SingleReport

/**
 * The caller must pass a type consistent with data: HOUR and DAY cast data to SingleReport,
 * DAY_SERIES casts it to SeriesReport, and a mismatch throws ClassCastException. itemLabel
 * receives both the endpoint and its point, so the caller decides the chip text.
 */
@Composable
fun EndpointTooltipChips(
    data: Report,
    type: ReportType,
    state: SelectableState<Endpoint>,
    itemLabel: @Composable (endpoint: Endpoint, point: Point) -> Unit,
    onSelectedEndpointChange: (Endpoint) -> Unit
) {
    when(type) {
        ReportType.HOUR,
        ReportType.DAY -> {
            // Negative vertical spacing pulls wrapped rows of chips closer together; chips are
            // spaced horizontally by their own end padding.
            FlowRow(
                modifier = Modifier.padding(Some.dp),
                verticalArrangement = Arrangement.spacedBy(-Some.dp)
            ) {
                val resolvedPoints = ((data as SingleReport).source as BaseCast).resolvedPoints
                // Collected with lifecycle awareness, so the highlighted chip follows later
                // endpoint changes and not only clicks made here.
                val selectedEndpoint = data.endpoint.collectAsStateWithLifecycle()
                // Chip order comes from sortedByEnumOrdinal rather than from the order of
                // resolvedPoints itself.
                resolvedPoints
                    .sortedByEnumOrdinal()
                    // Apparent temperature gets no own chip while temperatures are displayed as apparent
                    .filterNot { settings.temperatureDisplay.value.isApparent() && it.key == Endpoint.APPARENT_TEMPERATURE }
                    .forEach { (endpoint, point) ->
                        FilterChip(
                            selected = endpoint == selectedEndpoint.value,
                            onClick = { state.onSelectedChange(endpoint); onSelectedEndpointChange(endpoint) },
                            label = {
                                itemLabel(endpoint, point)
                            },
                            modifier = Modifier
                                .padding(end = Bit.dp),
                            shape = CircleShape,
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = getAccent(MaterialTheme.colorScheme),
                                selectedLabelColor = getOnAccent(MaterialTheme.colorScheme)
                            ),
                            border = BorderStroke(
                                width = 1.dp,
                                color = if (endpoint == selectedEndpoint.value) MaterialTheme.colorScheme.surfaceContainerHighest else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.125f)
                            )
                        )
                    }
            }
        }
        ReportType.DAY_SERIES -> {
            FlowRow(
                modifier = Modifier.padding(Some.dp),
                verticalArrangement = Arrangement.spacedBy(-Some.dp)
            ) {
                // Both maxima are read from the same series analytics, and either may be null when
                // that endpoint has no value.
                val maxTemperature = ((data as SeriesReport).source as DaySeries).data.analytics.max
                    .max(Endpoint.TEMPERATURE)
                val maxPrecipProbability = (data.source as DaySeries).data.analytics.max
                    .max(Endpoint.PRECIP_PROBABILITY)

                // With neither maximum there is nothing to offer, so the FlowRow stays empty.
                if (maxTemperature == null && maxPrecipProbability == null) return@FlowRow

                // Drops a missing maximum; for example, a temperature maximum with no
                // precipitation maximum yields a single chip.
                val candidates = listOfNotNull(maxTemperature, maxPrecipProbability)
                // A series report may carry no endpoint of its own, in which case the selection
                // held by endpointController is used instead.
                val selectedEndpoint = (data.endpoint ?: endpointController._selected).collectAsStateWithLifecycle()

                // Each chip's endpoint comes from the candidate's point and is asserted non-null
                // with !! both on click and in the label.
                candidates
                    .filterNot { settings.temperatureDisplay.value.isApparent() && it.point.endpoint == Endpoint.APPARENT_TEMPERATURE }
                    .forEach { candidate ->
                        FilterChip(
                            selected = candidate.point.endpoint == selectedEndpoint.value,
                            onClick = { state.onSelectedChange(candidate.point.endpoint!!); onSelectedEndpointChange(candidate.point.endpoint!!) },
                            label = {
                                itemLabel(candidate.point.endpoint!!, candidate.point)
                            },
                            modifier = Modifier
                                .padding(end = Bit.dp),
                            shape = CircleShape,
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = getAccent(MaterialTheme.colorScheme),
                                selectedLabelColor = getOnAccent(MaterialTheme.colorScheme)
                            ),
                            border = BorderStroke(
                                width = 1.dp,
                                color = if (candidate.point.endpoint == selectedEndpoint.value) MaterialTheme.colorScheme.surfaceContainerHighest else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.125f)
                            )
                        )
                    }
            }
        }
        else -> Unit
    }
}
