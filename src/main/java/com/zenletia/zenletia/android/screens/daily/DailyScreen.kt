/*
 * Shows the daily forecast as an adaptive list-detail layout: a row of timeframe filter chips, a
 * header for the first day and one expandable row per day, with the chosen day's header and
 * details in the detail pane. The chips derive their selected state from the view model's
 * timeframe list. A tap passes a paywall check, then writes a new array back through
 * setTimeframes. Unless every timeframe is chosen, the rows come from a DaySeries built over all
 * days for the chosen timeframes. The detail pane follows the controller's day index, and whether
 * both panes are expanded is reported back to the controller.
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.screens.daily

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material3.adaptive.layout.AnimatedPane
import androidx.compose.material3.adaptive.layout.ListDetailPaneScaffoldRole
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.material3.adaptive.navigation.NavigableListDetailPaneScaffold
import androidx.compose.material3.adaptive.navigation.rememberListDetailPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.components.row.ExpandableDayRow
import com.zenletia.zenletia.android.components.row.ExpandedContent
import com.zenletia.zenletia.android.components.row.LargeSectionHeaderDay
import com.zenletia.zenletia.android.localPaneScaffoldDirective
import Series.Coverage.DSeriesCoverage
import Series.Day.DaySeries
import dependencies.ScreenController
import dependencies.TabController
import dependencies.endpointController
import networking.NetworkHandler
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe

import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.surfaceContainerLow

import store.Feature
import store.Paywall

import varStrings.pluralized
import varStrings.upperFirst

import viewModels.DailyViewModel

/**
 * The default throws, so reading this local anywhere outside DailyScreen's
 * CompositionLocalProvider fails during composition instead of yielding some other view model.
 */
val LocalDailyViewModel = compositionLocalOf<DailyViewModel> { throw IllegalStateException("No TimelineViewModel provided")}

/**
 * Holds no state of its own: every chip's selection is recomputed from the timeframes list passed
 * in, and a tap only reports a new array through onSetTimeframes.
 */
@Composable private fun TimeframeFilterChips(timeframes: List<Timeframe>, onSetTimeframes: (Array<Timeframe>) -> Unit) {
    // Resolved on each composition; index 0 labels the LIGHT chip and index 1 the DARK chip,
    // matching the stringValue choice below.
    val strings = listOf(
        stringResource(R.string.day).upperFirst(),
        stringResource(R.string.night).upperFirst()
    )

    val modifier = Modifier
        .fillMaxWidth()
        .background(Color.surfaceContainerLow)
        .padding(horizontal = Alot.dp)
        .padding(vertical = Alot.dp)

    Box(modifier = modifier) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
            verticalArrangement = Arrangement.spacedBy(Bit.dp)
        ) {
            // The order of Timeframe.filters is the order of the chips, and it decides where the
            // separator dots fall.
            Timeframe.filters.forEach { timeframe ->
                val selected = when (timeframe) {
                    // A single-part chip is selected only when it is the one timeframe chosen:
                    // [MORNING] selects MORNING, while [MORNING, AFTERNOON] does not.
                    Timeframe.MORNING, Timeframe.AFTERNOON -> timeframes.count() == 1 && timeframes.first() == timeframe
                    // Groups are recognised by their first element once more than one timeframe is
                    // set, so [MORNING, AFTERNOON] selects LIGHT.
                    Timeframe.LIGHT -> timeframes.count() > 1 && timeframes.first() == Timeframe.MORNING
                    // Likewise [EVENING, NIGHT] selects DARK; any other chip, such as ALL_DAY,
                    // counts as selected when the list is as long as Timeframe.all.
                    Timeframe.DARK -> timeframes.count() > 1 && timeframes.first() == Timeframe.EVENING
                    else -> timeframes.count() == Timeframe.all.count()
                }

                val stringValue: String = when (timeframe) {
                    Timeframe.LIGHT -> strings[0]
                    Timeframe.DARK -> strings[1]
                    else -> timeframe.pluralized.upperFirst()
                }

                val backgroundColor: Color = if (selected) MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.75F) else Color.Transparent
                val borderColor: Color = if (selected) MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.75F) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.125F)
                val foregroundColor: Color = if (selected) MaterialTheme.colorScheme.inverseOnSurface else MaterialTheme.colorScheme.outline

                val chipModifier = Modifier
                    .clip(CircleShape)
                    .background(backgroundColor)
                    .border(BorderStroke(1.dp, borderColor), CircleShape)
                    .clickable {
                        // The paywall is checked before anything else, so a locked user only gets
                        // the block sheet and the timeframes stay as they were.
                        if (!Paywall.canAccess(Feature.TIME_FILTERS)) {
                            ModalSheetStateHolder.block(Feature.TIME_FILTERS)
                        } else if (selected && timeframe != Timeframe.ALL_DAY) {
                            // Tapping a selected chip other than ALL_DAY clears the filter back to
                            // every timeframe, so chips act as toggles; a tap on ALL_DAY falls
                            // through to the else branch, which sets every timeframe as well.
                            onSetTimeframes(Timeframe.all.toTypedArray())
                        } else {
                            when (timeframe) {
                                // Each chip maps to the array that makes it read as selected on
                                // the next composition, e.g. LIGHT writes [MORNING, AFTERNOON],
                                // which the count and first-element test above then matches.
                                Timeframe.MORNING, Timeframe.AFTERNOON -> onSetTimeframes(arrayOf(timeframe))
                                Timeframe.LIGHT -> onSetTimeframes(arrayOf(Timeframe.MORNING, Timeframe.AFTERNOON))
                                Timeframe.DARK -> onSetTimeframes(arrayOf(Timeframe.EVENING, Timeframe.NIGHT))
                                else -> onSetTimeframes(Timeframe.all.toTypedArray())
                            }
                        }
                    }
                    .padding(horizontal = Much.dp, vertical = Some.dp)

                Box(modifier = chipModifier) {
                    Text(
                        text = stringValue,
                        color = foregroundColor,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.92F,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
                        )
                    )
                }

                // Separator dot after the "all day" and "dark" chips
                if (timeframe == Timeframe.ALL_DAY || timeframe == Timeframe.DARK) Text(
                    text = "•",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = Bit.dp),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.9F,
                        fontWeight = FontWeight.SemiBold
                    )
                )
            }
        }
    }
}

/**
 * The daily forecast: the timeframe chips, then today's header and one expandable row per day;
 * a day's detail opens in the detail pane, beside the list when the window is wide enough.
 */
@Composable
fun DailyScreen(
    viewModel: DailyViewModel = koinViewModel(),
    handler: NetworkHandler = koinViewModel(),
    controller: ScreenController = TabController.shared().coordinator.screen,
) {
    // Each flow here is collected only while the lifecycle is at least started, and every new
    // value recomposes the screen.
    val timeframes by viewModel.timeframes.collectAsStateWithLifecycle()
    val forecast by handler.forecastFlow.collectAsStateWithLifecycle()
    val endpoint by endpointController._selected.collectAsStateWithLifecycle()
    // A null index is allowed; the detail pane treats it as the first day.
    val dayIndex by controller.dindex.collectAsStateWithLifecycle()
    val days = forecast.daily.days
    // With timeframes other than all, the list shows each day's copy carrying the chosen part's series.
    val daySeries = remember(forecast, timeframes) {
        // A null series means no filtering: rows then show the plain days, and this remember is
        // rebuilt only when the forecast or the timeframes change.
        if (timeframes == Timeframe.all) null
        else DaySeries.create(DSeriesCoverage.Days(0, days.lastIndex, timeframes), timeframes = timeframes.toTypedArray())
    }
    // Falls back to the raw days when no series was built or it carries no forecast data.
    val listedDays = daySeries?.data?.forecast ?: days
    // A directive supplied through localPaneScaffoldDirective decides how many panes fit; without
    // one the navigator keeps its default.
    val navigator = localPaneScaffoldDirective.current?.let { rememberListDetailPaneScaffoldNavigator<Any>(it) }
        ?: rememberListDetailPaneScaffoldNavigator<Any>()
    // Both panes side by side: the controls overlay narrows and closes its switcher
    val isTwoPane = navigator.scaffoldValue[ListDetailPaneScaffoldRole.Detail] == PaneAdaptedValue.Expanded &&
        navigator.scaffoldValue[ListDetailPaneScaffoldRole.List] == PaneAdaptedValue.Expanded
    // Keyed on isTwoPane, so the controller is told only when the layout switches between one and
    // two panes.
    LaunchedEffect(isTwoPane) { controller.setTwoPaneActive(isTwoPane) }

    // Lets rows and other descendants reach this view model through LocalDailyViewModel without it
    // being passed to them.
    CompositionLocalProvider(LocalDailyViewModel provides viewModel) {
        NavigableListDetailPaneScaffold(
            navigator,
            listPane = {
                AnimatedPane {
                    LazyColumn {
                        // The chips are the first item of the list, so they scroll away together
                        // with the days.
                        item { TimeframeFilterChips(timeframes) { viewModel.setTimeframes(it) } }
                        // The header always uses the first raw day, even when filtered rows are
                        // listed, and is left out when the forecast has no days.
                        days.firstOrNull()?.let { today ->
                            item { LargeSectionHeaderDay(today, endpoint) }
                        }
                        // Each row gets the row before it as previousDay; for index 0,
                        // getOrNull(-1) yields null.
                        listedDays.forEachIndexed { index, day ->
                            item {
                                ExpandableDayRow().Body(
                                    day = day,
                                    timeframes = timeframes,
                                    previousDay = listedDays.getOrNull(index - 1),
                                    daySeries = daySeries,
                                    extraHeight = 0,
                                    navigator = navigator
                                )
                            }
                        }
                    }
                }
            },
            detailPane = {
                AnimatedPane {
                    // Reads from the raw days rather than listedDays; an index past the end gives
                    // null and the pane stays empty.
                    val day = days.getOrNull(dayIndex ?: 0)
                    // Both requesters are remembered inside the pane, so they survive
                    // recomposition and are handed to ExpandedContent as its top and tail anchors.
                    val top = remember { BringIntoViewRequester() }
                    val tail = remember { BringIntoViewRequester() }
                    if (day != null) {
                        Column {
                            LargeSectionHeaderDay(day, endpoint)
                            // As in the row: only a day with points has details.
                            if (day.concatenatedPoints != null) ExpandedContent(top, day, tail)
                        }
                    }
                }
            }
        )
    }
}
