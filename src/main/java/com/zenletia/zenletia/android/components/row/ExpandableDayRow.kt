/*
 * Draws one expandable row of a daily forecast list: a coloured date pill, an optional weather
 * icon, a precipitation badge and a summary label, a divider, the endpoint's values and a chevron.
 * The row's end padding shrinks as the day's value grows against a scale maximum, so the row
 * doubles as a horizontal bar. Tapping the right-hand group flips the local `tapped` state, which
 * turns the chevron, reveals `ExpandedContent` and scrolls it into view through two shared
 * `BringIntoViewRequester`s. Tapping the date pill instead moves the shared screen coordinator to
 * this day and opens either the hourly pane or the daily list-detail pane.
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast

import Props.Endpoint

import Series.Day.DaySeries

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.isPercentage
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny
import com.zenletia.zenletia.android.libs.fromHex

import dependencies.EndpointController
import dependencies.TabController

import libs.Enums.Extrema
import libs.Extensions.abbreviated
import libs.Extensions.abbreviatedMonthDate
import libs.Extensions.valueToPercentage

import navigation.Screen

import networking.NetworkHandler

import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

/**
 * Holds no state of its own; all row state lives inside the `Body` composable, so each call site
 * keeps its own expansion and animation state.
 */
class ExpandableDayRow {
    /**
     * `selectedEndpoint` overrides the endpoint saved in `EndpointController`, and `selectedPoint`
     * overrides the day's maximum as the bar value. `extraHeight` is added straight to the end
     * padding, and `alwaysShow` forces both the icon and the label to appear.
     */
    @Composable
    fun Body(
        day: DayCast,
        timeframes: List<Timeframe>? = null,
        previousDay: DayCast? = null,
        daySeries: DaySeries? = null,
        extraHeight: Int,
        alwaysShow: Boolean = false,
        selectedEndpoint: Endpoint? = null,
        selectedPoint: Point? = null,
        secondPoint: Point? = null,
        endpointHasData: Boolean? = null,
        navigator: ThreePaneScaffoldNavigator<Any>,
        endpointController: EndpointController = koinViewModel(),
        networkHandler: NetworkHandler = koinViewModel(),
    ) {
        // Lifecycle-aware collection stops reading while the lifecycle is below started, and the
        // value is used only when no `selectedEndpoint` is passed.
        val savedEndpoint by endpointController._selected.collectAsStateWithLifecycle()
        val endpoint = selectedEndpoint ?: savedEndpoint
        // `showingDay` is true only when the day's series timeframes, as a list, equal
        // `Timeframe.all`; a day with no series gives null here, so the row is treated as a time
        // range.
        val showingTimeframe = day.series?.timeframes?.toList()
        val showingDay = showingTimeframe == Timeframe.all
        val showingTimeRange = !showingDay
        // Keyed on `day`, so the precipitation check runs again only when a different day value
        // arrives.
        val precipitation by remember(
            day,
        ) { derivedStateOf { day.weather.isCondition(Macro.PRECIPITATION) } }

        // Plain `remember`, so the expanded state is lost when the row leaves composition, for
        // example after scrolling far away in a lazy list.
        var tapped by remember { mutableStateOf(false) }
        // Coroutines launched from this scope are cancelled when the row leaves composition.
        val coroutineScope = rememberCoroutineScope()

        // One requester pair per row, handed to both `scrollIntoView` and `ExpandedContent` so the
        // expanded area can be brought on screen.
        val bringPoint = remember { BringIntoViewRequester() }
        val bringColumn = remember { BringIntoViewRequester() }

        // Animates between 0 and 1 over 300 ms whenever `tapped` flips.
        val rotate by animateFloatAsState(
            targetValue = if (tapped) 1f else 0f,
            animationSpec = tween(durationMillis = 300)
        )

        // Maps the 0 to 1 progress onto 0 to 90 degrees, so the right-pointing chevron turns to
        // point down when the row is open.
        val rotateDegrees by remember { derivedStateOf { rotate * 90 } }

        // In time-range mode with a known previous day, the icon is compared against that day;
        // otherwise the day's own comparison with its predecessor is used. Either way the icon
        // shows only on a change, so a run of days with the same weather shows it once, unless
        // `alwaysShow` is set.
        val iconChanged = remember(
            day,
            previousDay,
            showingTimeRange,
            alwaysShow
        ) {
            if (showingTimeRange && previousDay != null) {
                !day.isSameIconAs(previousDay) || alwaysShow
            } else {
                !day.isSameIconAsPrevious() || alwaysShow
            }
        }

        // Despite its name, this is true when the summary label should be drawn: either
        // `alwaysShow` is set or `shouldShowDailyRowLabel` asks for it.
        val labelSameAsPrevious = remember(
            day,
            previousDay,
            endpoint,
            alwaysShow
        ) {
            alwaysShow || day.shouldShowDailyRowLabel(endpoint, previousDay)
        }

        // Gives the top of the bar scale. For a time range with a series, it uses the series'
        // analytic maximum; otherwise it uses the largest daily maximum across the whole forecast.
        // Temperatures are compared in Celsius.
        val defaultMaxValue = remember(
            day,
            timeframes,
            daySeries,
            endpoint
        ) {
            if (showingTimeRange && daySeries != null) {
                // Missing analytics fall back to `endpoint.max`.
                if (endpoint.isTemperature(true)) {
                    (daySeries.data.analytics.max.max(endpoint)?.point as? TemperaturePoint)?.celsius
                        ?: endpoint.max
                } else {
                    daySeries.data.analytics.max.max(endpoint)?.point?.dec
                        ?: endpoint.max
                }
            } else if (endpoint.isTemperature(true)) {
                // Keeps only days whose maximum is a `TemperaturePoint` and takes the highest
                // Celsius value, falling back to `endpoint.realMax` when none exist.
                networkHandler.forecast.daily.days.mapNotNull { it.get(endpoint, Extrema.MAX) as? TemperaturePoint }
                    .maxByOrNull { it.celsius }?.celsius
                    ?: endpoint.realMax
            } else {
                // The day with the largest maximum sorts first; days with no value sort last,
                // since null keys rank lowest. `first()` requires the daily list to be non-empty.
                networkHandler.forecast.daily.days.sortedByDescending {
                    it.get(endpoint, Extrema.MAX)?.dec
                }.first().get(endpoint, Extrema.MAX)?.dec
                    ?: endpoint.max
            }
        }

        // A null point here means the bar falls back to `Some.dp` of end padding.
        val selectedGetValue = selectedPoint ?: day.get(endpoint, Extrema.MAX)


        // Percentage endpoints use `dec` directly; other endpoints are first scaled against
        // `defaultMaxValue`. The end padding is then (100 − barHeight) dp plus `extraHeight` dp,
        // so a barHeight of 70 with an `extraHeight` of 8 gives 38 dp, and a larger value leaves
        // less padding.
        val barHeightDp = selectedGetValue?.let {
            var barHeight = it.dec

            if (!endpoint.type.isPercentage()) {
                if (endpoint.isTemperature(true)) {
                    // The Celsius value is used when the point is a `TemperaturePoint`, matching
                    // the Celsius-based maximum above; any other point falls back to its `dec`.
                    barHeight = (it as? TemperaturePoint)?.celsius?.let { c ->
                        c.valueToPercentage(0.0, if (defaultMaxValue == 0.0) c else defaultMaxValue)
                    }
                        ?: barHeight.valueToPercentage(
                            0.0,
                            if (defaultMaxValue == 0.0) barHeight else defaultMaxValue
                        )
                } else {
                    barHeight = barHeight.valueToPercentage(
                        0.0,
                        if (defaultMaxValue == 0.0) barHeight else defaultMaxValue
                    )
                }
            }

            // The temperature unit setting is read but does not change the bar height
            if (endpoint.isTemperature()) {
                settings.unitTemperature.value
                Temperature.fahrenheit
            }

            (100 - barHeight).dp + extraHeight.dp
        } ?: Some.dp

        // Smooths the padding change when the point, endpoint or scale changes instead of jumping.
        val animatedHeightDp by animateDpAsState(barHeightDp)


        val relativeDayIndex = day.daysFromToday

        // Tiny spacers above and below the content give every row the same vertical rhythm.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
        ) {
            Spacer(Modifier.height(Tiny.dp))
            // The animated end padding is what turns this row into a bar: the divider's weight
            // fills whatever width is left.
            Row(
                modifier = Modifier
                    .padding(start = Some.dp)
                    .padding(end = animatedHeightDp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The weather's colour pair is split so the first colour fills the pill and the
                // second colours its text.
                DatetimePill(
                    primaryText = day.time.datetime.date.dayOfWeek.abbreviated,
                    secondaryText = day.time.datetime.date.abbreviatedMonthDate,
                    backgroundColor = Color.fromHex(day.weather.primaryColors.first.hex),
                    textColor = Color.fromHex(day.weather.primaryColors.second.hex),
                    onClick = {
                        val tabController = TabController.shared()
                        val screenController = TabController.shared().coordinator.screen
                        screenController.moveDayTo(index = day.index)

                        if (screenController.isCurrent(Screen.HOURLY)) {
                            // When the hourly screen is already current, only the hourly pane is
                            // shown; the coordinator was already moved to this day's index above.
                            coroutineScope.launch {
                                navigator.showHourly()
                            }
                        } else {
                            // Otherwise the tab switches to the daily screen, and the day is
                            // selected in the coordinator with this row's navigator.
                            tabController.setScreen(screen = Screen.DAILY)

                            // Stored as a callback rather than run now, leaving the coordinator to
                            // decide when the list-detail pane opens. The callback captures this
                            // row's scope, so if the row has left composition by then, the launch
                            // does nothing.
                            screenController.navigatorListDetailPaneScaffold = {
                                coroutineScope.launch {
                                    navigator.showDailyListDetail()
                                }
                            }

                            coroutineScope.launch {
                                screenController.selectDay(
                                    day,
                                    navigator
                                )
                            }
                        }
                    }
                )

                // Paired with a null indication, so tapping the row shows no ripple.
                val interactionSource = remember { MutableInteractionSource() }

                Row(
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) {
                        // Scrolling happens only on expanding; collapsing leaves the scroll
                        // position alone.
                        tapped = !tapped

                        if (tapped) {
                            coroutineScope.launch {
                                scrollIntoView(bringPoint, bringColumn)
                            }
                        }
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Some.dp),
                ) {
                    // The size is fixed at 32 dp, so rows with and without an icon differ only by
                    // this width plus spacing.
                    if (alwaysShow || iconChanged) {
                        IconView(
                            icon = day.weather.icon,
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .size(32.dp)
                        )
                    }

                    Box(
                        modifier = Modifier.align(Alignment.CenterVertically)
                    ) {
                        Row(
                            modifier = Modifier
                                .wrapContentWidth()
                                .align(Alignment.CenterStart),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The precipitation flag is derived only once per day value, and the
                            // badge reverses the background and text colours. A day without a
                            // maximum precipitation probability shows no badge.
                            if (precipitation && day.get(Endpoint.PRECIP_PROBABILITY, Extrema.MAX) != null) {
                                Box(
                                    modifier = Modifier
                                        .background(
                                            MaterialTheme.colorScheme.onBackground,
                                            MaterialTheme.shapes.medium
                                        )
                                        .padding(vertical = 2.dp)
                                        .padding(horizontal = 2.dp)
                                        .align(Alignment.CenterVertically)
                                        .scale(0.8f),
                                ) {
                                    // The non-null assertion relies on the same lookup having been
                                    // checked in the condition above.
                                    Text(
                                        text = day.get(Endpoint.PRECIP_PROBABILITY, Extrema.MAX)!!.str,
                                        color = MaterialTheme.colorScheme.background,
                                        style = MaterialTheme.typography.labelSmall,
                                        modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally)
                                    )
                                }
                            }

                            // The label is capped at two lines and 112 dp so a long summary cannot
                            // push the values and chevron off the row.
                            if (labelSameAsPrevious) {
                                Text(
                                    text = day.abbreviatedSummary(of = endpoint),
                                    style = MaterialTheme.typography.bodySmall,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier
                                        .align(Alignment.CenterVertically)
                                        .padding(end = Bit.dp)
                                        .widthIn(max = 112.dp)
                                )
                            }
                        }
                    }

                    // Weight 1 makes the divider take all the width left between the label group
                    // and the values.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .align(Alignment.CenterVertically)
                    ) {
                        HDivider()
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(0.dp)
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .align(Alignment.CenterVertically)
                        ) {
                            // Receives both the selected and the second point, so the values shown
                            // can differ from the day's own maximum used for the bar.
                            EndpointValues(
                                day,
                                alwaysShow,
                                endpointHasData,
                                selectedPoint,
                                secondPoint,
                                endpoint
                            )
                        }

                        // Drawn at 10 dp and turned by `rotateDegrees`, so it tracks the expand
                        // animation frame by frame.
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            modifier = Modifier
                                .rotate(rotateDegrees)
                                .width(10.dp)
                                .height(10.dp),
                            contentDescription = stringResource(R.string.details),
                            tint = MaterialTheme.colorScheme.outlineVariant
                        )
                    }
                }
            }

            Spacer(Modifier.height(Tiny.dp))

            // Needs both the tap and non-null `concatenatedPoints`; a day without them still turns
            // its chevron but expands nothing.
            AnimatedVisibility(
                visible = tapped && day.concatenatedPoints != null,
                enter = expandVertically(
                    expandFrom = Alignment.Top
                ) + fadeIn(),
                exit = shrinkVertically(
                    shrinkTowards = Alignment.Top
                ) + fadeOut()
            ) {
                // Gets both requesters, which must be the same instances passed to
                // `scrollIntoView` for the scroll to target this content.
                ExpandedContent(bringPoint, day, bringColumn)
            }
        }
    }
}
